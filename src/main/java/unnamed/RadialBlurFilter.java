/*
 * Blurs the image outwards from a centre point. By default the centre is the middle of the image;
 * offsets move it in units of half the width or height. imageProcess samples from a copy, so
 * blurred pixels never feed later ones, and writes the results into image in place.
 */
package unnamed;

import android.graphics.Bitmap;

/* 径向模糊
 * 每个像素沿指向中心点的方向多次采样后取平均 */
public class RadialBlurFilter implements ImageProcessor {

	/**
	 * Offsets of 0 put the centre at width/2, height/2. length is kept as given.
	 */
	public RadialBlurFilter(Bitmap bmp, int nLength) {
		length = nLength;
		offsetX = 0;
		offsetY = 0;
		image = new ImageBuffer(bmp);
	}

	public RadialBlurFilter(Bitmap bmp, int nLength, double offset_x, double offset_y) {		
		// length is at least 1. Offsets above 2 become 2.0, and offsets below -2 become 0.
		length = (nLength < 1) ? 1 : nLength;
		if (offset_x > 2)
			offset_x = 2.0;
		else if (offset_x < -2)
			offset_x = 0;
		offsetX = offset_x;
		offsetY = (offset_y > 2) ? 2.0 : ((offset_y < -2) ? 0 : offset_y);
		image = new ImageBuffer(bmp);
	}

	private ImageBuffer image = null;

	int length;
	double offsetX, offsetY;
	int offsetXFixed, offsetYFixed;
	final int sampleCount = 64; // 每个像素的采样次数
	
	public ImageBuffer imageProcess() {
		int fixedUnit = 65536;		// 16.16 fixed point
		int halfUnit = fixedUnit >> 1;
		int width, height;
		width = image.getWidth();
		height = image.getHeight();
		// 中心点（定点数）
		offsetXFixed = (int)(width * offsetX * halfUnit) + halfUnit * width;
		// As with offsetXFixed, this is (1 + offsetY) * height / 2 in 16.16; for example, an
		// offset of 1 puts the centre on the bottom edge.
		offsetYFixed = (int)(height * offsetY * halfUnit) + halfUnit * height;
		int sampleWeight;
		int R, G, B, Alpha;
		int sumR, sumG, sumB, sumA;
		ImageBuffer clone = image.clone();
		for (int y = 0; y < height; ++y) {
			int samX, samY;
			for (int x = 0; x < width; ++x) {
				// 累加值按权重 255 放大，最后除以 sumA 还原
				sumR = clone.getRComponent(x, y) * 255;
				sumG = clone.getGComponent(x, y) * 255;
				sumB = clone.getBComponent(x, y) * 255;
				sumA = 255;	
				int norX = fixedUnit * x - offsetXFixed;
				int norY = fixedUnit * y - offsetYFixed;
				// integer version
				for (int i = 0; i < sampleCount; i++)	{
					// Each step moves the sample point length/16384 of its distance toward the
					// centre. With length 64, the 64 steps end about 22% closer.
					norX -= (norX / 16) * length / 1024;
					norY -= (norY / 16) * length / 1024;

					// Adding halfUnit before the divide rounds to the nearest pixel.
					samX = (norX + offsetXFixed + halfUnit) / fixedUnit;
					samY = (norY + offsetYFixed + halfUnit) / fixedUnit;
					// Samples outside the image are skipped and add no weight, so sumA counts only
					// the original pixel and the samples actually taken.
					if (samX < 0 || samX >= width || samY < 0 || samY >= height)
						continue; 					
					R = clone.getRComponent(samX, samY);
					G = clone.getGComponent(samX, samY);
					B = clone.getBComponent(samX, samY);
					Alpha = 255;
					sampleWeight = Alpha;
					sumR += R * sampleWeight;
					sumG += G * sampleWeight;
					sumB += B * sampleWeight;
					sumA += sampleWeight;					
				}
				R = image.safeColor(sumR / sumA);
				G = image.safeColor(sumG / sumA);
				B = image.safeColor(sumB / sumA);
				image.setPixelColor(x, y, R, G, B);						
			}			
		}
		return image;
	}
}
