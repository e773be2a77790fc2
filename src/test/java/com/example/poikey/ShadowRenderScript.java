/*
 * Replaces RenderScript.create for Robolectric with a version that always throws
 * RSRuntimeException, whatever Context is passed. Any code under test that tries to obtain a
 * RenderScript therefore always takes its failure branch.
 */
package com.example.poikey;

import android.content.Context;
import android.renderscript.RSRuntimeException;
import android.renderscript.RenderScript;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the RenderScript driver, which the JVM does not have (Robolectric would run its calls
 * as no-ops, leaving a blur undone): create() fails as on a device without it, so Blurry falls back
 * to its own stack blur. Registered for every test in robolectric.properties.
 */
@Implements(RenderScript.class)
public class ShadowRenderScript {
  /**
   * Robolectric calls this static method in place of the real create.
   */
  @Implementation
  protected static RenderScript create(Context context) {
    throw new RSRuntimeException("no RenderScript driver");
  }
}
