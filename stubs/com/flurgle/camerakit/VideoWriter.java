// Part of the stand-in for the camera library (com.flurgle.camerakit), which no registry serves:
// writes what CameraView "recorded" as an MP4 file holding one H.264 picture shown for the whole
// recording. The picture is coded losslessly as I_PCM macroblocks, so no encoder is needed.
package com.flurgle.camerakit;

import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class VideoWriter {
    private static final int PROFILE_BASELINE = 66;
    private static final int CONSTRAINTS = 0xC0;
    private static final int LEVEL = 51;
    private static final int[] MATRIX = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};

    private VideoWriter() {
    }

    /** pixels holds width x height ARGB colours row by row; width and height must be even. */
    static void write(File file, int[] pixels, int width, int height, int durationMs) throws IOException {
        int duration = Math.max(durationMs, 1);
        byte[] sps = nal(0x67, sps(width, height));
        byte[] pps = nal(0x68, pps());
        byte[] slice = nal(0x65, idrSlice(pixels, width, height));

        Box ftyp = new Box("ftyp").ascii("isom").u32(512).ascii("isom").ascii("iso2").ascii("avc1").ascii("mp41");
        Box mdat = new Box("mdat").u32(slice.length).bytes(slice);
        // The sample starts after ftyp, the mdat header and the sample's length field.
        int sampleOffset = ftyp.size() + 8;

        Box avcC = new Box("avcC").u8(1).u8(PROFILE_BASELINE).u8(CONSTRAINTS).u8(LEVEL).u8(0xFF)
                .u8(0xE1).u16(sps.length).bytes(sps).u8(1).u16(pps.length).bytes(pps);
        Box avc1 = new Box("avc1").u32(0).u16(0).u16(1).u16(0).u16(0).u32(0).u32(0).u32(0)
                .u16(width).u16(height).u32(0x00480000).u32(0x00480000).u32(0).u16(1)
                .bytes(new byte[32]).u16(0x0018).u16(0xFFFF).box(avcC);
        Box stbl = new Box("stbl")
                .box(new Box("stsd").u32(0).u32(1).box(avc1))
                .box(new Box("stts").u32(0).u32(1).u32(1).u32(duration))
                .box(new Box("stsc").u32(0).u32(1).u32(1).u32(1).u32(1))
                .box(new Box("stsz").u32(0).u32(0).u32(1).u32(4 + slice.length))
                .box(new Box("stco").u32(0).u32(1).u32(sampleOffset));
        Box minf = new Box("minf")
                .box(new Box("vmhd").u32(0x00000001).u16(0).u16(0).u16(0).u16(0))
                .box(new Box("dinf").box(new Box("dref").u32(0).u32(1).box(new Box("url ").u32(0x00000001))))
                .box(stbl);
        Box mdia = new Box("mdia")
                .box(new Box("mdhd").u32(0).u32(0).u32(0).u32(1000).u32(duration).u16(0x55C4).u16(0))
                .box(new Box("hdlr").u32(0).u32(0).ascii("vide").u32(0).u32(0).u32(0).ascii("VideoHandler\0"))
                .box(minf);
        Box tkhd = new Box("tkhd").u32(0x00000003).u32(0).u32(0).u32(1).u32(0).u32(duration)
                .u32(0).u32(0).u16(0).u16(0).u16(0).u16(0).u32s(MATRIX).u32(width << 16).u32(height << 16);
        Box mvhd = new Box("mvhd").u32(0).u32(0).u32(0).u32(1000).u32(duration)
                .u32(0x00010000).u16(0x0100).u16(0).u32(0).u32(0).u32s(MATRIX).u32s(new int[6]).u32(2);
        Box moov = new Box("moov").box(mvhd).box(new Box("trak").box(tkhd).box(mdia));

        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ftyp.toBytes());
            out.write(mdat.toBytes());
            out.write(moov.toBytes());
        }
    }

    private static byte[] sps(int width, int height) {
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        int cropRight = mbWidth * 16 - width;
        int cropBottom = mbHeight * 16 - height;
        Bits bits = new Bits();
        bits.u(PROFILE_BASELINE, 8).u(CONSTRAINTS, 8).u(LEVEL, 8);
        bits.ue(0);              // seq_parameter_set_id
        bits.ue(0);              // log2_max_frame_num_minus4
        bits.ue(2);              // pic_order_cnt_type
        bits.ue(1);              // max_num_ref_frames
        bits.u(0, 1);            // gaps_in_frame_num_value_allowed_flag
        bits.ue(mbWidth - 1).ue(mbHeight - 1);
        bits.u(1, 1);            // frame_mbs_only_flag
        bits.u(1, 1);            // direct_8x8_inference_flag
        if (cropRight > 0 || cropBottom > 0) {
            // Cropping counts pairs of pixels in 4:2:0.
            bits.u(1, 1).ue(0).ue(cropRight / 2).ue(0).ue(cropBottom / 2);
        } else {
            bits.u(0, 1);
        }
        bits.u(0, 1);            // vui_parameters_present_flag
        return bits.trailing();
    }

    private static byte[] pps() {
        Bits bits = new Bits();
        bits.ue(0).ue(0);        // pic_parameter_set_id, seq_parameter_set_id
        bits.u(0, 1).u(0, 1);    // CAVLC, no bottom field order
        bits.ue(0);              // num_slice_groups_minus1
        bits.ue(0).ue(0);        // num_ref_idx_l0/l1_default_active_minus1
        bits.u(0, 1).u(0, 2);    // no weighted prediction
        bits.se(0).se(0).se(0);  // pic_init_qp/qs_minus26, chroma_qp_index_offset
        bits.u(1, 1);            // deblocking_filter_control_present_flag
        bits.u(0, 1).u(0, 1);    // constrained_intra_pred_flag, redundant_pic_cnt_present_flag
        return bits.trailing();
    }

    private static byte[] idrSlice(int[] pixels, int width, int height) {
        Bits bits = new Bits();
        bits.ue(0);              // first_mb_in_slice
        bits.ue(7);              // slice_type: I, all slices
        bits.ue(0);              // pic_parameter_set_id
        bits.u(0, 4);            // frame_num
        bits.ue(0);              // idr_pic_id
        bits.u(0, 1).u(0, 1);    // no_output_of_prior_pics_flag, long_term_reference_flag
        bits.se(0);              // slice_qp_delta
        bits.ue(1);              // deblocking off
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        for (int mbY = 0; mbY < mbHeight; mbY++) {
            for (int mbX = 0; mbX < mbWidth; mbX++) {
                bits.ue(25);     // mb_type I_PCM
                bits.align();
                for (int y = 0; y < 16; y++) {
                    for (int x = 0; x < 16; x++) {
                        int c = pixel(pixels, width, height, mbX * 16 + x, mbY * 16 + y);
                        bits.u(sample(16 + (66 * Color.red(c) + 129 * Color.green(c) + 25 * Color.blue(c) + 128) / 256), 8);
                    }
                }
                for (int plane = 0; plane < 2; plane++) {
                    for (int y = 0; y < 8; y++) {
                        for (int x = 0; x < 8; x++) {
                            int px = mbX * 16 + x * 2;
                            int py = mbY * 16 + y * 2;
                            int r = 0;
                            int g = 0;
                            int b = 0;
                            for (int i = 0; i < 4; i++) {
                                int c = pixel(pixels, width, height, px + (i & 1), py + (i >> 1));
                                r += Color.red(c);
                                g += Color.green(c);
                                b += Color.blue(c);
                            }
                            int value = plane == 0
                                    ? 128 + (-38 * r - 74 * g + 112 * b + 512) / 1024
                                    : 128 + (112 * r - 94 * g - 18 * b + 512) / 1024;
                            bits.u(sample(value), 8);
                        }
                    }
                }
            }
        }
        return bits.trailing();
    }

    // Pixels past the picture's edge repeat the last row or column.
    private static int pixel(int[] pixels, int width, int height, int x, int y) {
        return pixels[Math.min(y, height - 1) * width + Math.min(x, width - 1)];
    }

    // PCM samples are kept off 0, which early decoders reject.
    private static int sample(int value) {
        return Math.max(1, Math.min(255, value));
    }

    // A NAL unit: its header byte, then the payload with emulation prevention bytes inserted.
    private static byte[] nal(int header, byte[] rbsp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(rbsp.length + rbsp.length / 64 + 1);
        out.write(header);
        int zeros = 0;
        for (byte b : rbsp) {
            if (zeros >= 2 && (b & 0xFF) <= 3) {
                out.write(3);
                zeros = 0;
            }
            out.write(b);
            zeros = b == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** A bit writer for the H.264 syntax elements used above. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int value, int length) {
            for (int i = length - 1; i >= 0; i--) {
                current = (current << 1) | ((value >> i) & 1);
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int coded = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(coded);
            u(0, length - 1);
            return u(coded, length);
        }

        Bits se(int value) {
            return ue(value > 0 ? 2 * value - 1 : -2 * value);
        }

        Bits align() {
            while (count != 0) {
                u(0, 1);
            }
            return this;
        }

        byte[] trailing() {
            u(1, 1);
            align();
            return out.toByteArray();
        }
    }

    /** One MP4 box: a 32-bit size, a four-letter type and the body. */
    private static final class Box {
        private final String type;
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final DataOutputStream data = new DataOutputStream(body);

        Box(String type) {
            this.type = type;
        }

        Box u8(int value) throws IOException {
            data.writeByte(value);
            return this;
        }

        Box u16(int value) throws IOException {
            data.writeShort(value);
            return this;
        }

        Box u32(int value) throws IOException {
            data.writeInt(value);
            return this;
        }

        Box u32s(int[] values) throws IOException {
            for (int value : values) {
                data.writeInt(value);
            }
            return this;
        }

        Box ascii(String text) throws IOException {
            data.writeBytes(text);
            return this;
        }

        Box bytes(byte[] bytes) throws IOException {
            data.write(bytes);
            return this;
        }

        Box box(Box child) throws IOException {
            data.write(child.toBytes());
            return this;
        }

        int size() {
            return 8 + body.size();
        }

        byte[] toBytes() throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream(size());
            DataOutputStream header = new DataOutputStream(out);
            header.writeInt(size());
            header.writeBytes(type);
            body.writeTo(out);
            return out.toByteArray();
        }
    }
}
