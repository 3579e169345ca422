package harry.bjg.birthdaysongwithname.appopenad;

/**
 * App-open ad state: the song-download screen marks whether it is an area where such an ad may
 * show.
 */
public class AppOpenManager {
    public static boolean isShowArea = false;
}
