package aidl;

import android.os.Bundle;

interface IAppServiceCallback {
    void onSuccess(in Bundle userData);
    void onError(int code, String description);
}
