/*
 * Brightens the image with a screen blend of each pixel against itself. The second constructor
 * first applies noise reduction and then a brightness and contrast pass.
 */
package unnamed;

import android.graphics.Bitmap;

/*
 * Screen blend of the image with a copy of itself.
 * */
public class ScreenBlendFilter implements ImageProcessor{
	
	private ImageBuffer image = null;
	NoiseReductionFilter denoiser;
	BrightenFilter contrastFilter;
	
	public ScreenBlendFilter(Bitmap bmp)
	{
		
		// Does no preprocessing; the blend works on the bitmap as given.
		image = new ImageBuffer(bmp);
	}
	
	// 先降噪，再调整亮度和对比度
	public ScreenBlendFilter(Bitmap bmp, int nSigma, float nBrightness, float nContrast)
	{
		denoiser = new NoiseReductionFilter(bmp);
		denoiser.sigma = nSigma;
		image = denoiser.imageProcess();
		contrastFilter = new BrightenFilter(image);
		contrastFilter.brightness = nBrightness;
		contrastFilter.contrast = nContrast;
		image = contrastFilter.imageProcess();
	}
	
	public ImageBuffer imageProcess()
	{		
		int R, G, B;
		int old_r, old_g, old_b;
		int width, height; 
		width = image.getWidth();
		height = image.getHeight();
		ImageBuffer clone = image.clone();
		for (int x = 0; x < width-1; ++ x)
		{
			for (int y = 0; y < height-1; ++ y)
			{
				old_r = clone.getRComponent(x, y);
				old_g = clone.getGComponent(x, y);
				old_b = clone.getBComponent(x, y);
				// When read, clone and image still hold the same value at (x, y), so each channel
				// becomes 255-(255-c)²/255. For example, 128 gives 192 and 0 stays 0.
				R = 255-(255-old_r)*(255-image.getRComponent(x, y))/255;
				G = 255-(255-old_g)*(255-image.getGComponent(x, y))/255;
				B = 255-(255-old_b)*(255-image.getBComponent(x, y))/255;

				image.setPixelColor(x, y, R, G, B);
			}
		}
		return image;
	}
}
