package com.obvanix.pd.utils;

import android.support.v4.content.FileProvider;

public class PDFileProvider extends FileProvider {
}
