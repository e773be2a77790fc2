package com.zenvovan.keyboard.sdk.provider;

import androidx.core.content.FileProvider;

/**
 * act like FileProvider
 */
public class OmegaFileProvider extends FileProvider {
}
