package in.parsel.pvr.model;

/**
 * The load state a ShipmentLoadResponse returns. No caller reads anything from it, so it carries
 * no fields.
 */
public class LoadStatus {

}
