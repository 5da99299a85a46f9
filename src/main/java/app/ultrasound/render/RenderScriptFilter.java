/*
 * Runs a RenderScript filter over a one-byte-per-pixel frame and returns the filtered bytes.
 * setRenderScript must be called first, since it stores the context and builds the filter.
 * processImage stores the size and settings in fields and starts a FilterTask. It then blocks
 * until doInBackground has copied the frame into a U8 allocation, filtered it into a second
 * allocation and copied the result back. If execution throws, the returned array is still the copy
 * made by setInput.
 */
package app.ultrasound.render;

import android.os.AsyncTask;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Type;

public class RenderScriptFilter {
  private TouchPressThread filter = null;
  private int height, width;
  private int filterStrength;
  private Allocation inputAllocation, outputAllocation;
  private int filterRadius;
  private RenderScript renderScript = null;

  private void initFilter() {
    // The filter is built only once, so later calls keep the filter made with the first context.
    if (filter == null) {
      filter = new TouchPressThread(renderScript);
    }
  }

  public void setRenderScript(RenderScript renderScript) {
    this.renderScript = renderScript;
    initFilter();
  }

  public byte[] processImage(byte[] image, int height, int width, int filterStrength, int filterRadius) {
    this.filterStrength = filterStrength;
    this.filterRadius = filterRadius;
    this.height = height;
    this.width = width;
    FilterTask filterTask = new FilterTask();
    filterTask.setInput(image, this.height, this.width);
    try {
      filterTask.execute(0);
      // get() waits for doInBackground to finish, so processImage returns only after the output is
      // written.
      filterTask.get();
    } catch (Exception e) {
    }
    return filterTask.getOutput();
  }

  private class FilterTask extends AsyncTask<Integer, Integer, Integer> {
    private byte[] input, output;
    private int width, height;

    public void setInput(byte[] input, int height, int width) {
      this.input = input;
      this.height = height;
      this.width = width;
      // The output starts as a copy of the input frame
      output = new byte[this.height * this.width];
      System.arraycopy(input, 0, output, 0, this.height * this.width);
    }

    public byte[] getOutput() {
      return output;
    }

    @Override
    protected Integer doInBackground(Integer ...params) {
      Element element = Element.U8(renderScript);
      Type type = Type.createXY(renderScript, element, width, height);

      inputAllocation = Allocation.createTyped(renderScript, type);
      outputAllocation = Allocation.createTyped(renderScript, type);

      inputAllocation.copy2DRangeFrom(0, 0, width, height, input);
      filter.setStrength(filterStrength);
      // The filter receives one less than the requested radius, so a request of 3 is set as 2.
      filter.setRadius(filterRadius - 1);
      filter.process(inputAllocation, outputAllocation);
      outputAllocation.copy2DRangeTo(0, 0, width, height, output);
      // Each frame creates and destroys its own pair of allocations.
      inputAllocation.destroy();
      outputAllocation.destroy();
      return 0;
    }
  }
}
