/*
 * Reuses ForgetPwdActivity unchanged except that resetPwdActivity() names PlResetPwdActivity.
 */
package com.cw.platform.activity;

/**
 * 平台的忘记密码界面:获取验证码后进入平台的重置密码界面,返回时回到打开它的界面
 */
public class PlForgetPwdActivity extends ForgetPwdActivity {

    @Override
    protected Class<?> resetPwdActivity() {
        return PlResetPwdActivity.class;
    }
}
