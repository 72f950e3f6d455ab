/*
 * Blurs a bitmap with two separable sliding-window passes that use triangular weights. The
 * horizontal pass reads packed pixels and writes blurred red, green and blue into three per-pixel
 * arrays. The vertical pass reads those arrays and writes back into the pixel array, keeping each
 * pixel's original alpha, before setPixels stores the result. Both passes keep a circular buffer
 * of window entries plus running in and out sums, so each step costs the same work whatever the
 * radius, and window positions past an edge repeat the edge pixel.
 */
package com.live.screen.locker.wallpaper.applock.util;

import android.graphics.Bitmap;

/**
 * Stack blur over the RGB channels; the alpha channel is kept.
 */
public class StackBlur
{
  public static Bitmap blur(Bitmap sourceBitmap, int radius, boolean reuseBitmap)
  {
    Bitmap bitmap;
    // With reuseBitmap true the source itself is changed; otherwise a mutable copy is blurred and
    // returned.
    if (reuseBitmap)
      bitmap = sourceBitmap;
    else
      bitmap = sourceBitmap.copy(sourceBitmap.getConfig(), true);
    // A radius below 1 yields null, and this check comes after any copy has been made.
    if (radius < 1)
      return null;
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int pixelCount = width * height;
    int[] pixels = new int[pixelCount];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    int maxX = width - 1;
    int maxY = height - 1;
    // Window length; radius 2 gives 5 entries.
    int div = radius + radius + 1;
    int[] reds = new int[pixelCount];
    int[] greens = new int[pixelCount];
    int[] blues = new int[pixelCount];
    // Caches the clamped position of the pixel entering the window. It is filled during the first
    // row or column and reused for the rest of that pass. In the horizontal pass it holds column
    // indexes; in the vertical pass it holds row start offsets.
    int[] minIndex = new int[Math.max(width, height)];
    int halfDiv = div + 1 >> 1;
    // The triangular weights 1..radius+1..1 sum to (radius+1) squared; for radius 2, halfDiv is 3
    // and 1+2+3+2+1 = 9.
    int divSum = halfDiv * halfDiv;
    // The largest weighted sum is 255 * divSum, so this table covers every sum. It grows with the
    // square of the radius: radius 100 needs 256 * 10201 entries.
    int tableSize = 256 * divSum;
    // lookup table dividing a weighted sum back to a channel value
    int[] divTable = new int[tableSize];
    for (int i = 0; i < tableSize; i++)
      divTable[i] = i / divSum;
    // A circular buffer of the div RGB entries currently in the window.
    int[][] stack = new int[div][3];
    int radiusPlusOne = radius + 1;
    int index = 0;
    int rowOffset = 0;

    // horizontal pass
    for (int y = 0; y < height; y++)
    {
      int redSum = 0;
      int greenSum = 0;
      int blueSum = 0;
      int redInSum = 0;
      int greenInSum = 0;
      int blueInSum = 0;
      int redOutSum = 0;
      int greenOutSum = 0;
      int blueOutSum = 0;
      // Primes the window for x = 0 with left neighbours clamped to column 0. The centre and left
      // entries go into the out sums and the right entries into the in sums. Here index still
      // equals the row start.
      for (int i = -radius; i <= radius; i++)
      {
        int pixel = pixels[(index + Math.min(maxX, Math.max(i, 0)))];
        int[] entry = stack[(i + radius)];
        entry[0] = ((pixel & 0xFF0000) >> 16);
        entry[1] = ((pixel & 0xFF00) >> 8);
        entry[2] = (pixel & 0xFF);
        int weight = radiusPlusOne - Math.abs(i);
        redSum += entry[0] * weight;
        greenSum += entry[1] * weight;
        blueSum += entry[2] * weight;
        if (i > 0)
        {
          redInSum += entry[0];
          greenInSum += entry[1];
          blueInSum += entry[2];
        }
        else
        {
          redOutSum += entry[0];
          greenOutSum += entry[1];
          blueOutSum += entry[2];
        }
      }
      int stackPointer = radius;
      // Each step writes the average, then slides the window one pixel. Subtracting the out sums
      // lowers every left-half weight by one, the oldest entry is dropped, and the pixel at
      // x+radius+1 is loaded into its slot and added through the in sums.
      for (int x = 0; x < width; x++)
      {
        reds[index] = divTable[redSum];
        greens[index] = divTable[greenSum];
        blues[index] = divTable[blueSum];
        redSum -= redOutSum;
        greenSum -= greenOutSum;
        blueSum -= blueOutSum;
        // This slot holds the leftmost, oldest window entry, which the new incoming pixel
        // overwrites.
        int[] entry = stack[((stackPointer - radius + div) % div)];
        redOutSum -= entry[0];
        greenOutSum -= entry[1];
        blueOutSum -= entry[2];
        if (y == 0)
          minIndex[x] = Math.min(x + radius + 1, maxX);
        int pixel = pixels[(rowOffset + minIndex[x])];
        entry[0] = ((pixel & 0xFF0000) >> 16);
        entry[1] = ((pixel & 0xFF00) >> 8);
        entry[2] = (pixel & 0xFF);
        redInSum += entry[0];
        greenInSum += entry[1];
        blueInSum += entry[2];
        redSum += redInSum;
        greenSum += greenInSum;
        blueSum += blueInSum;
        stackPointer = (stackPointer + 1) % div;
        // The entry that has become the centre moves from the incoming half to the outgoing half.
        entry = stack[(stackPointer % div)];
        redOutSum += entry[0];
        greenOutSum += entry[1];
        blueOutSum += entry[2];
        redInSum -= entry[0];
        greenInSum -= entry[1];
        blueInSum -= entry[2];
        index++;
      }
      rowOffset += width;
    }

    // vertical pass
    for (int x = 0; x < width; x++)
    {
      int redSum = 0;
      int greenSum = 0;
      int blueSum = 0;
      int redInSum = 0;
      int greenInSum = 0;
      int blueInSum = 0;
      int redOutSum = 0;
      int greenOutSum = 0;
      int blueOutSum = 0;
      // Starting radius rows above the top means Math.max(0, offset) clamps those rows to row 0.
      int offset = -radius * width;
      for (int i = -radius; i <= radius; i++)
      {
        int source = Math.max(0, offset) + x;
        int[] entry = stack[(i + radius)];
        entry[0] = reds[source];
        entry[1] = greens[source];
        entry[2] = blues[source];
        int weight = radiusPlusOne - Math.abs(i);
        redSum += reds[source] * weight;
        greenSum += greens[source] * weight;
        blueSum += blues[source] * weight;
        if (i > 0)
        {
          redInSum += entry[0];
          greenInSum += entry[1];
          blueInSum += entry[2];
        }
        else
        {
          redOutSum += entry[0];
          greenOutSum += entry[1];
          blueOutSum += entry[2];
        }
        // Stepping stops once i reaches maxY, so for images shorter than the radius the offset
        // stops at maxY * width, the last row.
        if (i < maxY)
          offset += width;
      }
      int target = x;
      int stackPointer = radius;
      for (int y = 0; y < height; y++)
      {
        // The pixel array still holds the original colours here, so this keeps each pixel's alpha
        // and replaces only its RGB bytes with the blurred values.
        pixels[target] = (0xFF000000 & pixels[target] | divTable[redSum] << 16 | divTable[greenSum] << 8 | divTable[blueSum]);
        redSum -= redOutSum;
        greenSum -= greenOutSum;
        blueSum -= blueOutSum;
        int[] entry = stack[((stackPointer - radius + div) % div)];
        redOutSum -= entry[0];
        greenOutSum -= entry[1];
        blueOutSum -= entry[2];
        if (x == 0)
          minIndex[y] = (Math.min(y + radiusPlusOne, maxY) * width);
        int source = minIndex[y] + x;
        entry[0] = reds[source];
        entry[1] = greens[source];
        entry[2] = blues[source];
        redInSum += entry[0];
        greenInSum += entry[1];
        blueInSum += entry[2];
        redSum += redInSum;
        greenSum += greenInSum;
        blueSum += blueInSum;
        stackPointer = (stackPointer + 1) % div;
        entry = stack[stackPointer];
        redOutSum += entry[0];
        greenOutSum += entry[1];
        blueOutSum += entry[2];
        redInSum -= entry[0];
        greenInSum -= entry[1];
        blueInSum -= entry[2];
        target += width;
      }
    }
    // Pixels are written back into the same bitmap, which is the source itself when reuseBitmap is
    // true.
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
}
