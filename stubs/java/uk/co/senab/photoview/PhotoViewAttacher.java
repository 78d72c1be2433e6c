// Stand-in for the modified PhotoView library the app was built with (not served): the flags
// of its edge state, which the pager reads before it takes a vertical swipe for itself.
package uk.co.senab.photoview;

public class PhotoViewAttacher {
	// Whether the top and the bottom edge of the last touched picture are in view.
	public static boolean isTopDrawable = true;
	public static boolean isBottomDrawable = true;
}
