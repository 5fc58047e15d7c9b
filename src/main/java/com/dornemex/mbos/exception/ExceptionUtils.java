package com.dornemex.mbos.exception;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.Context;
import com.dornemex.bos.dao.ObjectNotFoundException;
import com.dornemex.bos.dao.ormapping.FindedTooMuchRecordsException;
import com.dornemex.bos.dao.ormapping.SQLAccessException;
import com.dornemex.bos.rpc.RPCException;
import com.dornemex.bos.workflow.ActivitySuspendedException;
import com.dornemex.bos.workflow.exception.AlreadyInProcessQueueException;
import com.dornemex.bos.workflow.exception.AlreadyTransferMethodToWfTransactionManageException;
import com.dornemex.bos.workflow.exception.MatchAssignmentException;
import com.dornemex.bos.workflow.exception.MissMatchParticipantException;
import com.dornemex.eas.base.license.LicenseException;
import com.dornemex.eas.base.permission.PermissionServiceException;
import com.dornemex.eas.common.EASBizException;
import com.dornemex.eas.util.AbortException;
import com.dornemex.jdbc.rowset.FetchedTooMuchRowsException;
import com.dornemex.util.NumericException;
import com.dornemex.util.UuidException;

import java.io.OptionalDataException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Maps any throwable to an MBosException with an error code and a localized message. Messages are
 * logged to the logger passed in.
 */
public class ExceptionUtils {
	private Logger logger;
	public ExceptionUtils(Logger logger) {
		this.logger = logger;
	}
	public MBosException wrapMbosException(Throwable exception,Context ctx){
		// Unwraps one reflection layer so the checks below see the invoked method's own exception.
		if(exception instanceof InvocationTargetException){
			exception=((InvocationTargetException)exception).getTargetException();
		}
		
		// An MBosException is returned as it is, so wrapping a result again does not nest it.
		if(exception instanceof MBosException){
			return (MBosException)exception;
		}else if(exception instanceof SQLException){
			logger.error(exception);
			return new MBosException(ErrorCode.SQL_Exception,exception);
		}else if(exception instanceof AbortException){
			logger.error("is AbortException:"+exception);
			return new MBosException(ErrorCode.Other_Unknow,getFriendlyMsg(exception, ctx), exception);
		}else if(exception instanceof AlreadyTransferMethodToWfTransactionManageException){
			logger.error("is AlreadyTransferMethodToWfTransactionManage:"+exception);
			// Message lookups use ctx's locale, so ctx must be non-null on these branches.
			return new MBosException(ErrorCode.Other_Unknow,getBundleMessage(commonResource,"AlreadyInWorkflow", ctx.getLocale()), exception);
		}else if(exception instanceof LicenseException){
			logger.error("is LicenseException:"+exception);
			return new MBosException(ErrorCode.Other_Unknow,getBundleMessage(commonResource,"LicenseNeedCompany", ctx.getLocale()), exception);
		}else if(exception instanceof ActivitySuspendedException){
			logger.error("is ActivitySuspendedException:"+exception);
			return new MBosException(ErrorCode.Other_Unknow,getBundleMessage(commonResource,"Msg_ctivitySuspended", ctx.getLocale()), exception);
		}else if(exception instanceof AlreadyInProcessQueueException){
			logger.error("is AlreadyInProcessQueueException:"+exception);
			return new MBosException(ErrorCode.Other_Unknow,getBundleMessage(commonResource,"Msg_AlreadyInProcessQueue", ctx.getLocale()), exception);
		}else if(exception instanceof MissMatchParticipantException){
			logger.error("is MissMatchParticipant:"+exception);
			return new MBosException(ErrorCode.Other_Unknow,getBundleMessage(commonResource,"Msg_MissMatchParticipant", ctx.getLocale()), exception);
		}else if(exception instanceof MatchAssignmentException){
			logger.error("is MatchAssignmentException:"+exception);
			return new MBosException(ErrorCode.Other_Unknow,getBundleMessage(commonResource,"Msg_WFMatch", ctx.getLocale()), exception);
		} else {
			//判断是否有PermissionServiceException异常
			MBosException ee = handlePermissionServiceException(exception,ctx);

			if (ee!=null) {
				logger.error("is PermissionServiceException:"+exception);
				return ee;
			}
			
			//判断是否有ClassNotFoundException异常
			ee = handleClassNotFoundException(exception,ctx);
			if (ee != null){
				logger.error("is ClassNotFoundException:"+exception);
				return ee;
			}
			//判断是否为远程调用通讯异常
			if(exception instanceof RPCException){
				// Only an RPCException caused by OptionalDataException is mapped here. Other
				// RPCExceptions fall through to the checks below.
				if(exception.getCause() instanceof OptionalDataException){
					String msg = new EASBizException(EASBizException.RPCCOMMERR).getMessage();
					return new MBosException(ErrorCode.Other_Unknow,msg, exception);
				}
			}

			if(exception instanceof UndeclaredThrowableException){
				logger.error("is UndeclaredThrowableException:"+exception);
				UndeclaredThrowableException uex =(UndeclaredThrowableException)exception;
				if(uex!=null){
					if(uex.getUndeclaredThrowable() instanceof BOSException
							|| uex.getUndeclaredThrowable() instanceof EASBizException){
						// Recurses on the wrapped throwable so its own type picks the branch.
						return wrapMbosException(uex.getUndeclaredThrowable(),ctx);
					}else
						return wrapMbosException(exception.getCause(),ctx);
				}
			}
			// 判断是否超出最大查询行数
			if (isTooMuchRecordException(exception)) {
				return new MBosException(ErrorCode.Other_Unknow,getBundleMessage(commonResource,"tooMuchRecordError", ctx.getLocale()), exception);
			}
			
			if(exception instanceof ObjectNotFoundException){
				logger.info("is ObjectNotFoundException:"+exception);
				String msg = new EASBizException(EASBizException.CHECKEXIST).getMessage();
				return new MBosException(ErrorCode.Other_Unknow, msg,exception);
			}
			if(exception instanceof SQLAccessException){
				String msg=exception.getMessage();
				
				if(exception.getCause()!=null){
					msg=exception.getCause().getMessage();
				}
				// This branch and the two below throw the MBosException instead of returning it.
				// Callers get an exception thrown out of this method.
				throw new MBosException(ErrorCode.BOS_Exception, msg, exception);
			}
			if (exception instanceof BOSException) {
				throw new MBosException(ErrorCode.BOS_Exception, exception.getMessage(), exception);
			}
			if (exception instanceof EASBizException) {
				throw new MBosException(ErrorCode.EAS_Exception, exception.getMessage(), exception);
			}

			logger.error(exception.getMessage(),exception);
			// Fallback for anything unmatched. The full stack trace is logged first.
			return new MBosException(ErrorCode.BOS_Exception, new BOSException(exception).getMessage(), new BOSException(exception));
		}
	}
	
	private static String commonResource = "com.dornemex.mbos.exception.ExceptionResource"; //$NON-NLS-1$
	/**
	 * A NumericException keeps its own message. Other runtime exceptions get "systemError" and
	 * checked ones get "fatalErrMsg".
	 */
	private static String getFriendlyMsg(Throwable exc,Context ctx){
		if(exc instanceof NumericException){
			return exc.getMessage();
		}
		if(exc instanceof RuntimeException){
			return getBundleMessage(commonResource, "systemError",ctx.getLocale());
		}
		return getBundleMessage(commonResource,"fatalErrMsg", ctx.getLocale());
	}
	
	/**
	 * getBundle and getString throw MissingResourceException when the bundle or the key is absent.
	 */
	private static String getBundleMessage(String className,String key,Locale locale){
		ResourceBundle resourceBundle = ResourceBundle.getBundle(className,locale);
		String res = resourceBundle.getString(key);
		return res;
	}
	/**
	 * 判断是否有PermissionServiceException异常，有的话则返回
	 * @param exc
	 * @return
	 */
	private MBosException handlePermissionServiceException(Throwable exc,Context ctx){
		// exc must be non-null, because the loop body runs before any null test. The
		// PermissionServiceException found is used as the cause.
		Throwable cause=exc;
		do{
				if (cause instanceof PermissionServiceException) {
					return new MBosException(ErrorCode.Other_Unknow,  cause.getMessage(), cause);
				}
				cause = cause.getCause();
		}while(cause!=null);
		return null;
	}
	
	/**
	 * 判断异常信息是否含有EASBizException
	 * @param exc
	 * @return
	 */
	private static boolean isEASBizExceptionCause(Throwable exc) {
		for (Throwable cause = exc; cause != null; cause = cause.getCause()) {
			if (cause instanceof EASBizException) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the outermost EASBizException in the chain, or null if there is none.
	 */
	private static EASBizException getEASBizExceptionCause(Throwable exc){
		for (Throwable cause = exc; cause != null; cause = cause.getCause()) {
			if (cause instanceof EASBizException) {
				return (EASBizException)cause;
			}
		}
		
		return null;
	}

	/**
	 * 判断异常信息是因为超出查询最大行数的异常信息
	 * @param e
	 * @return
	 */
	private static boolean isTooMuchRecordException(Throwable e) {
		if (e instanceof FetchedTooMuchRowsException || e instanceof FindedTooMuchRecordsException) {
			return true;
		}
		
		// Any throwable with a cause returns the result for that cause. The message text test
		// therefore only applies to the innermost throwable.
		if (e.getCause() != null)
			return isTooMuchRecordException(e.getCause());

		if (e.getMessage() != null && e.getMessage().lastIndexOf("Caused exception message is: fetched too much rows:")!=-1) { //$NON-NLS-1$
			return true;
		}

		return false;
	}
	
	/**
	 * 判断异常信息是因为数据库死锁
	 * @param exc
	 * @return
	 */
	private static boolean isDBDeadLockException(Throwable exc) {
		boolean isDBDeadLock = false;
		// Stops at the first SQLException in the chain whose vendor error code is 1205.
		for (Throwable cause = exc; cause != null; cause = cause.getCause()) {
			if(cause instanceof SQLException ) {
				if( ((SQLException)cause).getErrorCode() ==1205){
					isDBDeadLock = true;
					break;
				}
			}
		}
		
		return isDBDeadLock;
	}
	
	/**
	 * 异常处理 ClassNotFoundException
	 * @param exc
	 * @param ctx
	 * @return 有异常则构建并返回MBosException，无异常则为null
	 */
	private MBosException handleClassNotFoundException(Throwable exc,Context ctx) {
		Throwable cause = exc;
		
		do {
			if (cause instanceof java.lang.ClassNotFoundException) {
				// 封装异常后返回
				logger.error("handle ClassNotFound Exception!");
				// Wraps the original exc, not the ClassNotFoundException found further down the
				// chain.
				return new MBosException(ErrorCode.Other_Unknow,getBundleMessage(commonResource, "ClassNotFound",ctx.getLocale()), exc);
			}
			cause = cause.getCause();
			
			
		}while(cause!=null);
		
		return null;
	}
	
	private static boolean isChineseMachineNameException(Throwable exc) {
		boolean isChineseMachineName = false;
		for (Throwable cause = exc; cause != null; cause = cause.getCause()) {
			// Matches only a UuidException whose message is exactly "Unexpected failure".
			if (cause instanceof UuidException
					&& ((UuidException) cause).getMessage().equals(
							"Unexpected failure")) {
				isChineseMachineName = true;
				break;
			}
		}
		return isChineseMachineName;
	}
}
