/*
 * Turns the image into a horizontal gradient in place. Each pixel stores its difference from its
 * right neighbour, offset by 128 and held to 0..255.
 */
package unnamed;

import android.graphics.Bitmap;

public class GradientFilter implements ImageProcessor 
{
	
	private ImageBuffer image = null;
	
	public GradientFilter(Bitmap bmp)
	{
		image = new ImageBuffer(bmp);
	}
	
	/*
	 * I(x,y)=I(x,y)-I(x+1,y)+128
	 * */
	public ImageBuffer imageProcess()
	{		
		int dr, dg, db;
		// The loop stops one short of the width because x+1 is read. Going left to right, x+1 is
		// read before it is overwritten. Example: 200 next to 150 gives 178.
		for (int x = 0; x < image.getWidth() - 1; ++ x)
		{
			for (int y = 0; y < image.getHeight(); ++ y)
			{
				dr = image.getRComponent(x, y) - image.getRComponent(x+1, y) + 128;
				dg = image.getGComponent(x, y) - image.getGComponent(x+1, y) + 128;
				db = image.getBComponent(x, y) - image.getBComponent(x+1, y) + 128;
				if (dr > 255)
					dr = 255;
				if (dr < 0)
					dr = 0;
				if (dg > 255)
					dg = 255;
				if (dg < 0)
					dg = 0;
				if (db > 255)
					db = 255;
				if (db < 0)
					db = 0;
				image.setPixelColor(x, y, dr, dg, db);
			}				
		}				
		return image;
	}
}
