package in.parsel.pvr.model;

/**
 * The key the server returns after a driver SKU update. No caller reads anything from it, so it
 * carries no fields.
 */
public class InfiUniqueKey {

}
