// Stand-in for Huawei HMF (com.huawei.hmf:tasks), which no registry serves: the task callback type.
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
