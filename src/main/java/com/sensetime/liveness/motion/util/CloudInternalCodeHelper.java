/*
 * Translates a numeric cloud internal error code into a localized message by looking up a string
 * resource through the given Context. Codes 9001 to 9012 and 9100 each have their own resource.
 * Every other code, and a null Context, yields null, so callers must handle a missing message.
 */
package com.sensetime.liveness.motion.util;

import android.content.Context;

import com.sensetime.sample.common.motion.R;

public final class CloudInternalCodeHelper {

    public static String getCloudInternalCodeMessage(Context context, int internalCode) {
        // Without a Context no resource can be resolved, so null is returned before the code is
        // examined.
        if (context == null){
            return null;
        }
        // ret stays null unless one of the cases below assigns it.
        String ret = null;
        switch (internalCode) {
            case 9001:
                ret = context.getString(R.string.error_api_key_missing);
                break;
            case 9002:
                ret = context.getString(R.string.error_api_key_invalid);
                break;
            case 9003:
                ret = context.getString(R.string.error_api_key_disabled);
                break;
            case 9004:
                ret = context.getString(R.string.error_api_key_expired);
                break;
            case 9005:
                ret = context.getString(R.string.error_permission_denied);
                break;
            case 9006:
                ret = context.getString(R.string.error_bundle_id_missing);
                break;
            case 9007:
                ret = context.getString(R.string.error_bundle_id_disabled);
                break;
            case 9008:
                ret = context.getString(R.string.error_daily_rate_limit_exceeded);
                break;
            case 9009:
                ret = context.getString(R.string.error_app_sign_missing);
                break;
            case 9010:
                ret = context.getString(R.string.error_app_sign_invalid);
                break;
            case 9011:
                ret = context.getString(R.string.error_signature_invalid);
                break;
            case 9012:
                ret = context.getString(R.string.error_bundle_id_invalid);
                break;
            case 9100:
                ret = context.getString(R.string.error_other_internal_error);
                break;
            // Unlisted codes, for example 0 or 9013, fall through here and leave ret null.
            default:
                break;
        }
        return ret;
    }
}
