package aidl;

import aidl.IAppServiceCallback;

interface IAppService {
    void register(String applicationId, IAppServiceCallback callback);
}
