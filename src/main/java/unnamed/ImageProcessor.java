package unnamed;

/**
 * An image filter: imageProcess() applies the effect and returns the buffer holding the result.
 */
public interface ImageProcessor {

	/**
	 * The filters here change their own buffer and return that same object.
	 */
	ImageBuffer imageProcess();
}
