package com.example.poikey

import com.zenvovan.keyboard.sdk.KeyboardBaseService

/**
 * The Poikey keyboard: the SDK's keyboard service as the app declares it.
 */
class PoikeyInputMethodService : KeyboardBaseService()
