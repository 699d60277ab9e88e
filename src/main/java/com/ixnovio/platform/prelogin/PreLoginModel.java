/*
 * Builds the signed URL for the pre-login "get" request. toUrl appends the platform domain, a
 * fixed path and toPath. toPath first signs the model with calcSig, then appends pack() and the
 * package name, so the signature is set before pack() is called.
 */
package com.ixnovio.platform.prelogin;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class PreLoginModel extends BaseRequestModel {

	private String packageName;

	private void calcSig() {
		StringBuilder builder = new StringBuilder();
        // The fields go in this fixed order, each wrapped in braces, and the sixth is the MD5 of
        // the literal "get"; any change to the order or the braces changes the signature.
        builder.append("{").append(getImsi()).append("}")
               .append("{").append(getImei()).append("}")
               .append("{").append(getMac()).append("}")
               .append("{").append(getAppid()).append("}")
               .append("{").append(VariableManager.getInstance().getAppKey()).append("}")
               .append("{").append(SigHelper.MD5("get".getBytes())).append("}")
               .append("{").append(getNounce()).append("}");
        
        String unEncrySig=builder.toString();
        String sig= SigHelper.MD5(unEncrySig.getBytes());
		setSig(sig);
	}

  
    private String toPath() {
        // The signature is recomputed on every toUrl call, so field changes made since the last
        // call are picked up.
        calcSig();

        StringBuilder builder = new StringBuilder();
        builder.append("/pkg/")
               .append(packageName);
        return pack()+builder.toString();
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String toUrl() {
        StringBuilder builder = new StringBuilder();
        builder.append(Constants.PF_DOMAIN)
               .append("/sys/prelg/")
               .append("get")
               .append(toPath());
        return builder.toString();
    }		
}
