/*
 * An empty model with no fields, so Gson writes an empty object.
 */
package org.bramerel.card_maker.models;

public class CardRequestInputModel {
}
