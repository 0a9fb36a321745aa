package script;

import android.renderscript.Allocation;
import android.renderscript.BaseObj;
import android.renderscript.Element;
import android.renderscript.FieldPacker;
import android.renderscript.RenderScript;
import android.renderscript.Script;

/**
 * The rotation kernels of rotate.rs for U8_4 frames: the source allocation (var 0) of width
 * (var 1) and height (var 2) is written turned into the output allocation. Kernel slot 1 turns
 * 270°, slot 2 turns 90° and slot 3 turns 180°, all clockwise. The pixels are moved here in Java.
 */
public class RotateScript {
    public final Element u8x4Element;
    public Allocation input;
    public int width;
    public int height;

    public RotateScript(RenderScript rs) {
        this.u8x4Element = Element.U8_4(rs);
    }

    public void setVar(int index, int value) {
        if (index == 1) {
            width = value;
        } else if (index == 2) {
            height = value;
        }
    }

    public void setVar(int index, BaseObj value) {
        if (index == 0) {
            input = (Allocation) value;
        }
    }

    public void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, Script.LaunchOptions sc) {
        int w = width;
        int h = height;
        byte[] src = new byte[w * h * 4];
        input.copyTo(src);
        byte[] dst = new byte[src.length];
        // Output width: h for a quarter turn, else w.
        int outWidth = slot == 3 ? w : h;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int outX;
                int outY;
                if (slot == 2) {
                    outX = h - 1 - y;
                    outY = x;
                } else if (slot == 1) {
                    outX = y;
                    outY = w - 1 - x;
                } else {
                    outX = w - 1 - x;
                    outY = h - 1 - y;
                }
                System.arraycopy(src, (y * w + x) * 4, dst, (outY * outWidth + outX) * 4, 4);
            }
        }
        aout.copyFrom(dst);
    }
}
