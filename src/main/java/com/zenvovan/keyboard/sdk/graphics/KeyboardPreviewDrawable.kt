/*
 * Renders a keyboard preview whose look comes from an adjustable skin. The constructor picks a
 * layout for the superclass from the keyboard specification, then builds a preview skin from the
 * appearance arguments and uses the fallback skin if none comes back. Each setter first changes
 * the skin, then copies the value into a private field that its getter returns, then calls
 * invalidateSelf, which drops the cached bitmap so the next draw uses the new skin. The
 * constructor arguments are not copied into these fields, so until a setter runs, the getters
 * return the field defaults (0, null or 255).
 */
package com.zenvovan.keyboard.sdk.graphics

import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import com.google.common.base.Optional
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.model.InteractiveImageSet
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard.KeyboardSpecification
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardViewBackgroundSurface
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference
import com.zenvovan.keyboard.sdk.mozc.view.Skin
import com.zenvovan.keyboard.sdk.mozc.view.SkinType

class KeyboardPreviewDrawable(resources: Resources?,
                              keyboardSpec: KeyboardSpecification,
                              width: Int,
                              height: Int,
                              font: String?,
                              fontSize: Int,
                              textColor: Int,
                              lineColor: Int,
                              transparency: Int) : com.zenvovan.keyboard.sdk.mozc.preference.KeyboardPreviewDrawable(
  resources,
  toKeyboardLayout(keyboardSpec),
  keyboardSpec
) {


  /**
   * The text color last set on the preview skin.
   */
  private var textColor_ = 0

  /**
   * The line color last set on the preview skin.
   */
  private var lineColor_ = 0

  private var font_: String? = null

  private var keyBackgroundSet_: KeyBackgroundSet? = null

  private var interactiveImageSet_: InteractiveImageSet? = null

  private var fontSize_ = 0

  private var transparency_ = 255

  init {
    // getPreviewSkin receives every appearance argument at once and may return null.
    val previewSkin = SkinType.ANYTYPE.getPreviewSkin(
      resources, width, height, font, fontSize, textColor, lineColor, transparency
    )
    // The skin must be set before any setter runs, because every setter writes straight into it.
    skin = previewSkin ?: Skin.getFallbackInstance()
  }

  fun getFont(): String? = font_

  fun getFontSize(): Int = fontSize_

  fun getInteractiveImageSet(): InteractiveImageSet? = interactiveImageSet_

  fun getKeyBackgroundSet(): KeyBackgroundSet? = keyBackgroundSet_

  fun getLineColor(): Int = lineColor_

  fun getTextColor(): Int = textColor_

  fun getTransparency(): Int = transparency_

  /** {@inheritDoc}  */
  public override fun resetBackgroundSurface(
    backgroundSurface: KeyboardViewBackgroundSurface,
    keyboard: Keyboard
  ) {
    // Rebuilds the surface from the given keyboard and the current skin, with an empty set as the
    // second argument.
    backgroundSurface.reset(
      Optional.of(keyboard), emptySet(), skin
    )
  }

  /** {@inheritDoc}  */
  override fun getIntrinsicWidth(): Int =
    resources?.displayMetrics?.widthPixels ?: 0

  /** {@inheritDoc}  */
  override fun getIntrinsicHeight(): Int =
    if (resources == null) {
      // Without resources, the preview reports no height; otherwise it uses the input frame height
      // dimension, in pixels.
      0
    } else resources.getDimensionPixelSize(R.dimen.input_frame_height)

  /** {@inheritDoc}  */
  public override fun getDrawWidth(): Int =
    resources?.displayMetrics?.widthPixels ?: 0

  /** {@inheritDoc}  */
  override fun invalidateSelf() {
    // The cache must be cleared before the superclass asks for a redraw; otherwise the next draw
    // could reuse a bitmap made with the old skin.
    resetBitmapCache()
    super.invalidateSelf()
  }

  /**
   * Sets the transparency.
   *
   * @param transparency the transparency
   */
  fun setTransparency(transparency: Int) {
    // The skin value drives drawing, and the field only mirrors it for getTransparency.
    skin.transparency = transparency
    transparency_ = transparency
    invalidateSelf()
  }

  /**
   * Sets the text color.
   *
   * @param textColor color of a text
   */
  fun setTextColor(textColor: Int) {
    skin.setTextColor(textColor)
    textColor_ = textColor
    invalidateSelf()
  }

  /**
   * Sets the line color.
   *
   * @param lineColor a line color
   */
  fun setLineColor(lineColor: Int) {
    // This replacement is never undone, so the window background stays transparent for all later
    // draws.
    skin.windowBackgroundDrawable = ColorDrawable(0) // force to exclude background drawable
    skin.setLineColor(lineColor)
    lineColor_ = lineColor
    invalidateSelf()
  }

  /**
   * Sets the normal key background set.
   *
   * @param keyBackgroundSet The key background set
   */
  fun setKeyBackgroundSet(keyBackgroundSet: KeyBackgroundSet?) {
    // A null set falls back to the first entry of KeyBackgroundSet.set, so the skin never holds a
    // null set from this path.
    skin.keyBackgroundSet =
      if (keyBackgroundSet != null) keyBackgroundSet else KeyBackgroundSet.set[0]
    // The field is read back from the skin, so the getter returns the fallback set when null was
    // passed.
    keyBackgroundSet_ = skin.keyBackgroundSet
    invalidateSelf()
  }

  /**
   * Sets the interactive images set.
   *
   * @param interactiveImageSet The interactive image set
   */
  fun setInteractiveImageSet(interactiveImageSet: InteractiveImageSet?) {
    // Same rule as for key backgrounds: null selects InteractiveImageSet.set[0].
    skin.interactiveImageSet =
      if (interactiveImageSet != null) interactiveImageSet else InteractiveImageSet.set[0]
    interactiveImageSet_ = skin.interactiveImageSet
    invalidateSelf()
  }

  /**
   * Sets the font.
   *
   * @param font The font name
   */
  fun setFont(font: String?) {
    skin.setTypefaceName(font)
    // The field copies the skin's typefaceName rather than the argument, so the getter reports
    // whatever name the skin kept.
    font_ = skin.typefaceName
    invalidateSelf()
  }

  /**
   * Sets the font size.
   *
   * @param fontSize The font size
   */
  fun setFontSize(fontSize: Int) {
    skin.fontSize = fontSize
    fontSize_ = fontSize
    invalidateSelf()
  }

  /**
   * toKeyboardLayout lives here because it is called in the superclass constructor arguments,
   * before the instance exists.
   */
  companion object {
    /**
     * Converts a keyboard specification to a keyboard layout.
     *
     * @param keyboardSpec a keyboard specification
     * @return a keyboard layout
     */
    private fun toKeyboardLayout(keyboardSpec: KeyboardSpecification): ClientSidePreference.KeyboardLayout {
      // Every twelve-key variant, toggle or flick, maps to TWELVE_KEYS; the three QWERTY
      // specifications map to QWERTY, and GODAN_KANA maps to GODAN. For example,
      // QWERTY_ALPHABET_NUMBER gives QWERTY.
      when (keyboardSpec) {
        KeyboardSpecification.TWELVE_KEY_TOGGLE_KANA, KeyboardSpecification.TWELVE_KEY_TOGGLE_ALPHABET, KeyboardSpecification.TWELVE_KEY_TOGGLE_QWERTY_ALPHABET, KeyboardSpecification.TWELVE_KEY_FLICK_KANA, KeyboardSpecification.TWELVE_KEY_FLICK_KANA_NO_FLICK_GUIDE, KeyboardSpecification.TWELVE_KEY_FLICK_ALPHABET, KeyboardSpecification.TWELVE_KEY_TOGGLE_FLICK_KANA, KeyboardSpecification.TWELVE_KEY_TOGGLE_FLICK_KANA_NO_FLICK_GUIDE, KeyboardSpecification.TWELVE_KEY_TOGGLE_FLICK_ALPHABET -> return ClientSidePreference.KeyboardLayout.TWELVE_KEYS
        KeyboardSpecification.QWERTY_KANA, KeyboardSpecification.QWERTY_ALPHABET, KeyboardSpecification.QWERTY_ALPHABET_NUMBER -> return ClientSidePreference.KeyboardLayout.QWERTY
        KeyboardSpecification.GODAN_KANA -> return ClientSidePreference.KeyboardLayout.GODAN
        else -> {}
      }
      // Any specification not listed above also gets TWELVE_KEYS.
      return ClientSidePreference.KeyboardLayout.TWELVE_KEYS
    }
  }
}
