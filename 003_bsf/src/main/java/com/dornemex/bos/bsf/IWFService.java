package com.dornemex.bos.bsf;

import com.dornemex.bos.BOSException;
import com.dornemex.bos.IBOSObject;

public abstract interface IWFService
        extends IBOSObject
{
    public abstract String wfinvoke(String paramString1, String paramString2, String paramString3)
            throws Exception;

    public abstract String wfinvokeStatic(String paramString1, String paramString2, String paramString3)
            throws BOSException;
}
