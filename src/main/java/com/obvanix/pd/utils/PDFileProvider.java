/*
 * FileProvider subclass adding no behaviour of its own; all of it is inherited.
 */
package com.obvanix.pd.utils;

import androidx.core.content.FileProvider;

public class PDFileProvider extends FileProvider {
}
