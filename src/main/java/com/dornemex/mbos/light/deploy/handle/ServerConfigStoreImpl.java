/*
 * Clears cached lightapp configuration on this server and then on the other cluster servers.
 * doClearCache takes three independent reflective steps, each in its own try, so a failure is
 * logged and the later steps still run. First it invokes the XTServiceConfig singleton's "load"
 * method. Then it sets WFMessagePusherFactory's static APITYPE field to 0. Last it nulls
 * XTServiceConfigLoader's static CONFIGURATION so that the next getXMLConfiguration call rereads
 * the XML file. clearAllServersXTServiceConfigCache runs doClearCache locally, then passes
 * JobManager.dispatch2Others a task whose run calls doClearCache on the IServerConfigStore it is
 * given.
 */
package com.dornemex.mbos.light.deploy.handle;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.orm.template.ORMObject;
import com.dornemex.bos.rpc.io.loadbalance.JobManager;
import com.dornemex.mbos.xt.XTServiceConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.log4j.Logger;

public class ServerConfigStoreImpl  extends ORMObject implements IServerConfigStore{
	
	private static Logger logger = Logger.getLogger(ServerConfigStoreImpl.class);

	@Override
	public void doClearCache() {
		XTServiceConfig lightappXTConfigInst = XTServiceConfig.getInstance();
        try {
        	System.out.println("lightapp XTServiceConfig reload begin");
            // getDeclaredMethod looks only at the runtime class of the instance, and setAccessible
            // lets a non-public load be called; a missing method ends in NoSuchMethodException,
            // which is logged below.
            Method lightappXTDeclaredMethod = lightappXTConfigInst.getClass().getDeclaredMethod("load");
            lightappXTDeclaredMethod.setAccessible(true);
            System.out.println("lightapp XTServiceConfig reload begin invoke");
            lightappXTDeclaredMethod.invoke(lightappXTConfigInst);
            System.out.println("lightapp XTServiceConfig reload end");
        } catch (Exception e) {
        	logger.error("lightapp XTServiceConfig reload failed："+ e.getMessage() ,e);
        }
        
        try { 
        	System.out.println("lightapp pusherFactory reload begin");
            Class pusherFactoryClass = Class.forName("com.dornemex.lightapp.message.WFMessagePusherFactory");
            Field [] pusherFactoryFields = pusherFactoryClass.getDeclaredFields();
            System.out.println("lightapp pusherFactory reload field begin");
            for(Field field :pusherFactoryFields) {
            	// The name match ignores case, and set(null, 0) works only if the field is static
            	// and accepts an Integer. Otherwise an exception ends the step and it is logged.
            	if("APITYPE".equalsIgnoreCase(field.getName())) {
            		field.setAccessible(true);
            		field.set(null, 0);
            		System.out.println("lightapp pusherFactory reload field success");
            	}
            }
        } catch (Exception e) {
        	logger.error("lightapp pusherFactory reload failed："+ e.getMessage(),e);
        }
        
        try { 
        	System.out.println("mbos XTServiceConfigLoader reload begin");
            Class pusherFactoryClass = Class.forName("com.dornemex.mbos.light.deploy.handle.XTServiceConfigLoader");
            Field [] pusherFactoryFields = pusherFactoryClass.getDeclaredFields();
            System.out.println("mbos XTServiceConfigLoader reload field begin");
            for(Field field :pusherFactoryFields) {
            	// With CONFIGURATION null, XTServiceConfigLoader.getXMLConfiguration calls load
            	// again on its next use, so the file is reread lazily rather than here.
            	if("CONFIGURATION".equalsIgnoreCase(field.getName())) {
            		field.setAccessible(true);
            		field.set(null, null);
            		System.out.println("mbos XTServiceConfigLoader reload field success");
            	}
            }
        } catch (Exception e) {
        	logger.error("mbos XTServiceConfigLoader reload failed："+ e.getMessage(),e);
        }
        
    }

	@Override
	public void clearAllServersXTServiceConfigCache() throws BOSException {
		
		// The local clear runs first, and because doClearCache catches its own exceptions, a local
		// failure never prevents the dispatch below.
		doClearCache();
		
		@SuppressWarnings("unchecked")
		JobManager.TaskConf<IServerConfigStore> task = new ServerConfigTaskConf() {
			
			@Override
			public JobManager.Task<IServerConfigStore> getTask() {
				return new JobManager.Task<IServerConfigStore>() {
					@Override
					public void run(IServerConfigStore model) throws BOSException {
						model.doClearCache();
					}
				};
			}
		};
		
		JobManager.dispatch2Others(task);
	}
	
	
	/**
	 * Describes the remote target as IServerConfigStore, implemented by the class named in
	 * getImplName, with null argument types, null arguments and a null local instance.
	 */
	@SuppressWarnings("unchecked")
    abstract class ServerConfigTaskConf implements JobManager.TaskConf<IServerConfigStore> {

        @Override
        public Class<IServerConfigStore> getInterface() {
            return IServerConfigStore.class;
        }

        @Override
        public String getImplName() {
            // Must stay equal to this class's fully qualified name if the class is moved or
            // renamed.
            return "com.dornemex.mbos.light.deploy.handle.ServerConfigStoreImpl";
        }

        @Override
        public Class[] getArgumentTypes() {
            return null;
        }

        @Override
        public Object[] getArguments() {
            return null;
        }

        @Override
        public IServerConfigStore getLocalInstance() {
            return null;
        }
    }

}
