/*
 * Implemented by the hosting activity; FontPageFragment calls it only if its activity implements
 * it.
 */
package org.bramerel.card_maker.textDecorator;

/**
 * Told by the font pages of TextStyleEditor which font the user tapped: the category (its assets
 * folder) and the font file in it.
 */
public interface TextDecoratorListener {

    void onFontSelected(String category, String font);
}
