// Stand-in for the RongCloud IM SDK's RongIMClient (the SDK and its cloud can't be had): init does
// nothing, the receive listener is only kept, and connect answers its callback at once: onSuccess
// with a user id made from the token when the token is not empty, else onError.
package io.rong.imlib;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.model.Message;

public class RongIMClient {

    private static final RongIMClient instance = new RongIMClient();

    private OnReceiveMessageListener onReceiveMessageListener;

    public static void init(Context context) {
    }

    public static RongIMClient getInstance() {
        return instance;
    }

    public static RongIMClient connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            callback.onError(ErrorCode.TOKEN_INCORRECT);
        } else {
            callback.onSuccess("user_" + Integer.toHexString(token.hashCode()));
        }
        return instance;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        this.onReceiveMessageListener = listener;
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public static abstract class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        TOKEN_INCORRECT("token 无效");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
