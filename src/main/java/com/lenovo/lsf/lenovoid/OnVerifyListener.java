/*
 * A one-method callback that receives the verification message.
 */
package com.lenovo.lsf.lenovoid;

/**
 * Hears how a verification request went, as a message for the user.
 */
public interface OnVerifyListener {
    void OnVerify(String message);
}
