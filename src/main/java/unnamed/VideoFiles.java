package unnamed;

/** Names shared by the video download and playback code. */
public class VideoFiles {

	/** Suffix of the downloaded video segment files ("0.ts", "cache_0.ts", ...). */
	public static final String videoExtension = ".ts";
}
