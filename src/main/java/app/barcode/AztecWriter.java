/*
 * Turns a string into an Aztec barcode bitmap through the ZXing Writer interface. The public
 * encode overloads read the optional hints for character set, minimum error-correction percent and
 * layer count, falling back to ISO-8859-1, 33 and 0. They then call the private encode, which
 * checks the format, converts the text to bytes and runs the ZXing Aztec encoder. renderResult
 * scales the resulting module matrix by a whole-number factor and centers it in a bitmap at least
 * as large as requested.
 */
package app.barcode;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;

import com.google.zxing.aztec.encoder.AztecCode;
import com.google.zxing.aztec.encoder.Encoder;

import com.google.zxing.common.BitMatrix;

public final class AztecWriter implements Writer
{
	/**
	 * Rejects any format other than AZTEC before doing work; getBytes replaces characters the
	 * chosen charset cannot map rather than reporting them.
	 */
	private static BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Charset charset, int minECCPercentToFullfill, int aztecLayers) 
	{

	    if (format != BarcodeFormat.AZTEC) 
	    {
	      throw new IllegalArgumentException("Can only encode AZTEC, but got " + format);
	    }

	    AztecCode aztec = Encoder.encode(contents.getBytes(charset), minECCPercentToFullfill, aztecLayers);

	    return renderResult(aztec, width, height);
	  }

	  // Scales the code matrix by a whole multiple and centers it in the requested size.
	  private static BitMatrix renderResult(AztecCode code, int width, int height) 
	  {

	    BitMatrix input = code.getMatrix();
	    if (input == null) 
	    {
	      throw new IllegalStateException();
	    }

	    int inputWidth = input.getWidth();
	    int inputHeight = input.getHeight();
	    // The output is never smaller than the code itself, so a requested size of 0, or one below
	    // the matrix size, yields the matrix size with a scale of 1.
	    int outputWidth = Math.max(width, inputWidth);
	    int outputHeight = Math.max(height, inputHeight);

	    // The smaller whole scale of the two axes keeps modules square, and the leftover space is
	    // split evenly; e.g. a 15x15 matrix in 100x80 gives multiple min(6,5)=5, leftPadding
	    // (100-75)/2=12 and topPadding (80-75)/2=2.
	    int multiple = Math.min(outputWidth / inputWidth, outputHeight / inputHeight);
	    int leftPadding = (outputWidth - (inputWidth * multiple)) / 2;
	    int topPadding = (outputHeight - (inputHeight * multiple)) / 2;

	    BitMatrix output = new BitMatrix(outputWidth, outputHeight);

	    for (int inputY = 0, outputY = topPadding; inputY < inputHeight; inputY++, outputY += multiple) 
	    {
	      // Write the contents of this row of the barcode

	      for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple) 
	      {
	        
	    	  if (input.get(inputX, inputY)) 
	          {
	            output.setRegion(outputX, outputY, multiple, multiple);
	          }
	        
	      }
	    }

	    return output;
	  }
	
	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) 
	{
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map hints) 
	{
		Charset charset = StandardCharsets.ISO_8859_1;
	    int minECCPercentToFullfill = 33;
	    int aztecLayers = 0;
	    if (hints != null) 
	    {
	      if (hints.containsKey(EncodeHintType.CHARACTER_SET)) 
	      {
	        charset = Charset.forName(hints.get(EncodeHintType.CHARACTER_SET).toString());
	      }
	      if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) 
	      {
	        // Hint values are read through toString, so a String or an Integer both work; a
	        // non-numeric value makes parseInt throw, and an unknown charset name makes
	        // Charset.forName throw.
	        minECCPercentToFullfill = Integer.parseInt(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
	      }
	      if (hints.containsKey(EncodeHintType.AZTEC_LAYERS)) 
	      {
	        aztecLayers = Integer.parseInt(hints.get(EncodeHintType.AZTEC_LAYERS).toString());
	      }
	    }
	    return encode(contents, format, width, height, charset, minECCPercentToFullfill, aztecLayers);
	}

	
}
