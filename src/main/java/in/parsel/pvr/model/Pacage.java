package in.parsel.pvr.model;

/**
 * A package handed over at a drop, sent with DropPackageInput. No caller reads or sets anything in
 * it, so it carries no fields.
 */
public class Pacage {

}
