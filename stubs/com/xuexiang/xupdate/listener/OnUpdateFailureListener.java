package com.xuexiang.xupdate.listener;

import com.xuexiang.xupdate.entity.UpdateError;

/** Stand-in for the update framework: told when a check ends without an update. */
public interface OnUpdateFailureListener {
    void onFailure(UpdateError error);
}
