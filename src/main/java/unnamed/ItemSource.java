/*
 * Supplies an array of items together with a title for them.
 */
package unnamed;

interface ItemSource {

    Object[] getItems();

    String getTitle();
}
