package org.bramerel.card_maker.textDecorator;

/**
 * Told by the font pages of TextStyleEditor which font the user tapped: the category (its assets
 * folder) and the font file in it.
 */
public interface TextDecoratorListener {

    void onNew(String category, String font);
}
