/*
 * Implements HotFixAccessAble with init and doHotFix both left empty, so calling either on this
 * object has no effect.
 */
package com.obvanix.sdk.channel.platform.core.impl.base;

import android.app.Activity;

import com.obvanix.sdk.channel.platform.interfaces.HotFixAccessAble;

/**
 * 热补接口对接空实现处理
 *
 */

public class HotFixEmptyImpl implements HotFixAccessAble {
    @Override
    public void init(Activity context) {

    }

    @Override
    public void doHotFix(Activity context) {

    }

}
