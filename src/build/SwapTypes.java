/*
 * Reads every entry of the resource archive into memory, edits the resource table and each
 * compiled XML entry in place through table and xml, then writes all entries back uncompressed
 * under their old names and in their old order, and last edits the R sources as text. table and
 * xml walk chunk headers and pass each reference to value or swap. Both flip types 1 and 2 of
 * package 0x7f by xor, so applying the byte edits twice gives the original bytes.
 */
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Run by src/build/resources.sh as {@code java SwapTypes.java <resources.ap_> <R sources dir>}.
 * aapt 1 makes attr resource type 1, while R.java has anim there: this swaps types 1 and 2 of the
 * app's package (0x7f) in resources.arsc, in every compiled XML file and in the generated R sources.
 */
public class SwapTypes {

    public static void main(String[] args) throws IOException {
        Path apk = Path.of(args[0]);
        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(apk))) {
            // Everything is read before the output stream opens, because that stream truncates
            // this same file.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) entries.put(e.getName(), in.readAllBytes());
        }
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(apk))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                byte[] data = e.getValue();
                ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getKey().equals("resources.arsc")) table(b);
                else if (data.length > 8 && b.getShort(0) == 0x0003) xml(b);
                ZipEntry z = new ZipEntry(e.getKey());
                CRC32 crc = new CRC32();
                crc.update(data);
                // STORED entries need their size and CRC set before putNextEntry, so both are
                // computed from the edited bytes.
                z.setMethod(ZipEntry.STORED);
                z.setSize(data.length);
                z.setCrc(crc.getValue());
                out.putNextEntry(z);
                out.write(data);
            }
        }
        Pattern id = Pattern.compile("0x7f0([12])");
        try (Stream<Path> sources = Files.walk(Path.of(args[1]))) {
            for (Path p : (Iterable<Path>) sources.filter(Files::isRegularFile)::iterator) {
                // Every lowercase 0x7f01 or 0x7f02 in every regular file under the directory is
                // rewritten, and 3 - n maps 1 to 2 and 2 to 1: 0x7f010004 becomes 0x7f020004.
                Files.writeString(p, id.matcher(Files.readString(p)).replaceAll(m -> "0x7f0" + (3 - Integer.parseInt(m.group(1)))));
            }
        }
    }

    /** The resource table: swaps the two type names, the ids of typeSpec and type chunks, and each reference. */
    static void table(ByteBuffer b) {
        // Chunks are walked from the end of the table header, stepping by each chunk's total size
        // at offset 4; only chunks of type 0x0200 are edited.
        for (int p = b.getShort(2); p < b.limit(); p += b.getInt(p + 4)) {
            if (b.getShort(p) != 0x0200) continue;
            // Offset 268 of that chunk gives where its type-name string pool starts, relative to
            // the chunk. The pool's offset array follows the pool header, and its first two
            // entries name types 1 and 2, so exchanging them swaps the names.
            int names = p + b.getInt(p + 268);
            int offsets = names + b.getShort(names + 2);
            int first = b.getInt(offsets);
            b.putInt(offsets, b.getInt(offsets + 4));
            b.putInt(offsets + 4, first);
            // Sub-chunks run from the end of this chunk's header to its end. The edited ones keep
            // their one-byte type id at offset 8, where xor 3 turns 1 into 2 and 2 into 1.
            for (int q = p + b.getShort(p + 2); q < p + b.getInt(p + 4); q += b.getInt(q + 4)) {
                int type = b.getShort(q);
                if (type != 0x0201 && type != 0x0202) continue;
                int id = b.get(q + 8);
                if (id == 1 || id == 2) b.put(q + 8, (byte) (id ^ 3));
                if (type == 0x0201) entries(b, q);
            }
        }
    }

    /**
     * Reads the entry count at offset 12, the start of entry data at offset 16 and the offset
     * array after the header; an offset of -1 marks a missing entry, which is skipped.
     */
    static void entries(ByteBuffer b, int type) {
        int count = b.getInt(type + 12), start = type + b.getInt(type + 16), index = type + b.getShort(type + 2);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(index + 4 * i);
            if (offset == -1) continue;
            int e = start + offset, size = b.getShort(e);
            // If flag bit 0 is clear, one value follows the entry header. Otherwise the entry
            // holds a parent id at offset 8 and a count at offset 12. That many 12-byte pairs
            // follow the header, each a 4-byte attribute id and then an 8-byte value.
            if ((b.getShort(e + 2) & 1) == 0) {
                value(b, e + size);
                continue;
            }
            swap(b, e + 8);
            for (int k = 0, n = b.getInt(e + 12); k < n; k++) {
                swap(b, e + size + 12 * k);
                value(b, e + size + 12 * k + 4);
            }
        }
    }

    /** A compiled XML file: its resource map, typed attribute values and CDATA values. */
    static void xml(ByteBuffer b) {
        for (int p = b.getShort(2); p < b.limit(); p += b.getInt(p + 4)) {
            int type = b.getShort(p), header = b.getShort(p + 2);
            if (type == 0x0180) {
                // Each 4-byte word of this chunk is an attribute id and is swapped.
                for (int q = p + header; q < p + b.getInt(p + 4); q += 4) swap(b, q);
            } else if (type == 0x0102) {
                // After this chunk's header, offsets 8, 10 and 12 give the attribute start, the
                // attribute size and the count; each attribute's typed value starts 12 bytes in.
                int attributes = p + header + b.getShort(p + header + 8), size = b.getShort(p + header + 10);
                for (int i = 0, n = b.getShort(p + header + 12); i < n; i++) value(b, attributes + size * i + 12);
            } else if (type == 0x0104) {
                // This chunk's typed value starts 4 bytes after its header.
                value(b, p + header + 4);
            }
        }
    }

    /** A Res_value: references and attribute references, plain or dynamic. */
    static void value(ByteBuffer b, int at) {
        // The type byte is at offset 3 of the value and the 32-bit data at offset 4; any other
        // type leaves the data alone.
        int dataType = b.get(at + 3);
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) swap(b, at + 4);
    }

    static void swap(ByteBuffer b, int at) {
        // Only ids whose top byte is 0x7f and whose type byte is 1 or 2 change. xor with 0x30000
        // flips both low type bits, so 0x7f010005 becomes 0x7f020005 and the reverse; an id such
        // as 0x01010000 is kept.
        int id = b.getInt(at), type = (id >> 16) & 0xff;
        if (id >>> 24 == 0x7f && (type == 1 || type == 2)) b.putInt(at, id ^ 0x30000);
    }
}
