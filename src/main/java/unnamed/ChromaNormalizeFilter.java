/*
 * Rescales each pixel's channels in place by how strong each one is against the other two, working
 * on red, then green, then blue.
 */
package unnamed;

import android.graphics.Bitmap;

public class ChromaNormalizeFilter implements ImageProcessor
{	
	private ImageBuffer image = null;
	
	public ChromaNormalizeFilter(Bitmap bmp)
	{
		image = new ImageBuffer(bmp);
	}
	
	public ImageBuffer imageProcess()
	{
		int width = image.getWidth();
		int height = image.getHeight();
		int R, G, B, value;
		for (int y = 0; y < height; ++ y)
		{			
			for (int x = 0; x < width; ++ x)
			{
				R = image.getRComponent(x, y);
				G = image.getGComponent(x, y);
				B = image.getBComponent(x, y);
				
				// The +1 keeps black from dividing by zero. Each step uses the channels already
				// replaced; for example 100,100,100 gives R=12800/201=63, then G=12800/164=78,
				// then B=12800/142=90.
				value = R * 128 / (G + B + 1);
				if (value < 0)
					value = 0;
				if (value > 255)
					value = 255;
				R = value;
				value = G * 128 / (B + R + 1);
				if (value < 0)
					value = 0;
				if (value > 255)
					value = 255;
				G = value;
				value = B * 128 / (R + G + 1);
				if (value < 0)
					value = 0;
				if (value > 255)
					value = 255;
				B = value;
				image.setPixelColor(x, y, R, G, B);				
			}
		}
		return image;
	}
}
