/*
 * Font styles that PVRApplication.getTypeFace maps to loaded typefaces.
 */
package in.parsel.pvr.constants;

public enum Font {
	BOOK,
	MEDIUM,
	NARR_BOOK,
	NARR_MEDIUM,
	NARR_NEWS,
	NEWS,
	WIDE_MEDIUM,
	WIDE_NEWS,
	HELVETICA_LIGHT,
	HELVETICA_BOLD,
	GOTHAM_BOOK,
	AVENIR_BLACK,
	AVENIR_BOOK,
	AVENIR_MEDIUM,
}
