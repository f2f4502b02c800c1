package in.parsel.pvr.model;

/**
 * A load a grocery store returns: the Load's name, returnQuantity and selected flag, under the name
 * the return list uses.
 */
public class ReturnItem extends Load {

}
