package com.tormerio.inputmethod.uimodules.ui.sticker.model;

/** A sticker that a sticker page offers. */
public class StickerEntry {
}
