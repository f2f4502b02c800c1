package in.parsel.pvr.model;

/**
 * A package of a shipment (Shipment's packages and pickUps). No caller reads anything in it, so it
 * carries no fields; it keeps those lists from resolving to java.lang.Package.
 */
public class Package {

}
