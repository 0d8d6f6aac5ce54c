/*
 * The patch formats of the patcher page: each applies a patch to a ROM and makes a patch from an
 * original and a modified file. Files are Uint8Arrays. Errors are thrown as Error with the message
 * the screen shows in its own words (error_invalid_patch, error_crc_input, ...).
 * CrcSettings.checksumEnable (set by the screen) turns the checksum checks on and off.
 */
var CrcSettings = {checksumEnable: true};

function patchError(message) {
    return new Error(message);
}

function checksumFails(expected, actual) {
    return CrcSettings.checksumEnable && expected !== actual;
}

/** A copy of data, cut or padded with zeros to size. */
function resized(data, size) {
    var out = new Uint8Array(size);
    out.set(size < data.length ? data.subarray(0, size) : data);
    return out;
}

function byteAt(data, i) {
    return i < data.length ? data[i] : 0;
}

function sameBytes(a, aStart, b) {
    for (var i = 0; i < b.length; i++) {
        if (byteAt(a, aStart + i) !== b[i]) return false;
    }
    return true;
}

// ---------------------------------------------------------------------------------------------
// Reading and writing bytes

function ByteReader(data) {
    this.data = data;
    this.pos = 0;
}

ByteReader.prototype.u8 = function () {
    if (this.pos >= this.data.length) throw patchError('error_invalid_patch');
    return this.data[this.pos++];
};
ByteReader.prototype.bytes = function (length) {
    if (this.pos + length > this.data.length) throw patchError('error_invalid_patch');
    this.pos += length;
    return this.data.subarray(this.pos - length, this.pos);
};
ByteReader.prototype.string = function (length) {
    var s = '';
    for (var i = 0; i < length && this.pos + i < this.data.length; i++) {
        s += String.fromCharCode(this.data[this.pos + i]);
    }
    return s;
};
ByteReader.prototype.u16be = function () {
    return this.u8() * 0x100 + this.u8();
};
ByteReader.prototype.u24be = function () {
    return this.u8() * 0x10000 + this.u16be();
};
ByteReader.prototype.u16le = function () {
    return this.u8() + this.u8() * 0x100;
};
ByteReader.prototype.u32le = function () {
    return this.u16le() + this.u16le() * 0x10000;
};
/** The number form of BPS and UPS: 7 bits a byte, low first, the last byte has bit 7 set. */
ByteReader.prototype.vlv = function () {
    var value = 0, shift = 1;
    while (true) {
        var x = this.u8();
        value += (x & 0x7f) * shift;
        if (x & 0x80) return value;
        shift *= 128;
        value += shift;
    }
};
/** The number form of RUP: a count byte, then that many bytes, low first. */
ByteReader.prototype.rupVlv = function () {
    var count = this.u8(), value = 0;
    for (var i = 0; i < count; i++) value += this.u8() * Math.pow(256, i);
    return value;
};

function ByteWriter() {
    this.buffer = new Uint8Array(4096);
    this.length = 0;
}

ByteWriter.prototype.u8 = function (value) {
    if (this.length === this.buffer.length) {
        var grown = new Uint8Array(this.buffer.length * 2);
        grown.set(this.buffer);
        this.buffer = grown;
    }
    this.buffer[this.length++] = value & 0xff;
};
ByteWriter.prototype.bytes = function (data, start, end) {
    for (var i = start; i < end; i++) this.u8(data[i]);
};
ByteWriter.prototype.string = function (s) {
    for (var i = 0; i < s.length; i++) this.u8(s.charCodeAt(i));
};
ByteWriter.prototype.u16be = function (value) {
    this.u8(value >>> 8);
    this.u8(value);
};
ByteWriter.prototype.u24be = function (value) {
    this.u8(value >>> 16);
    this.u16be(value & 0xffff);
};
ByteWriter.prototype.u16le = function (value) {
    this.u8(value);
    this.u8(value >>> 8);
};
ByteWriter.prototype.u32le = function (value) {
    this.u16le(value & 0xffff);
    this.u16le(value >>> 16);
};
ByteWriter.prototype.vlv = function (value) {
    while (true) {
        var x = value % 128;
        value = Math.floor(value / 128);
        if (value === 0) {
            this.u8(0x80 | x);
            return;
        }
        this.u8(x);
        value--;
    }
};
ByteWriter.prototype.rupVlv = function (value) {
    var bytes = [];
    while (value > 0) {
        bytes.push(value % 256);
        value = Math.floor(value / 256);
    }
    this.u8(bytes.length);
    for (var i = 0; i < bytes.length; i++) this.u8(bytes[i]);
};
ByteWriter.prototype.result = function () {
    return this.buffer.subarray(0, this.length);
};

// ---------------------------------------------------------------------------------------------
// Checksums

var crc32Table = null;

function crc32(data, end) {
    if (crc32Table === null) {
        crc32Table = [];
        for (var n = 0; n < 256; n++) {
            var c = n;
            for (var k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
            crc32Table[n] = c;
        }
    }
    var crc = -1;
    if (end === undefined) end = data.length;
    for (var i = 0; i < end; i++) crc = crc32Table[(crc ^ data[i]) & 0xff] ^ (crc >>> 8);
    return (crc ^ -1) >>> 0;
}

/** CRC-16 with polynomial 0x1021, starting at 0xFFFF: the block check of APS (GBA). */
function crc16(data) {
    var crc = 0xffff;
    for (var i = 0; i < data.length; i++) {
        crc ^= data[i] << 8;
        for (var k = 0; k < 8; k++) crc = (crc & 0x8000 ? (crc << 1) ^ 0x1021 : crc << 1) & 0xffff;
    }
    return crc;
}

/** MD5 (RFC 1321) of data, as 16 bytes. */
function md5(data) {
    var shifts = [7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21];
    var sines = [], i;
    for (i = 0; i < 64; i++) sines[i] = Math.floor(Math.abs(Math.sin(i + 1)) * 4294967296) | 0;
    var total = Math.ceil((data.length + 9) / 64) * 64;
    var buffer = new Uint8Array(total);
    buffer.set(data);
    buffer[data.length] = 0x80;
    var bits = data.length * 8;
    for (i = 0; i < 8; i++) buffer[total - 8 + i] = Math.floor(bits / Math.pow(2, 8 * i)) & 0xff;
    var h = [0x67452301, 0xefcdab89 | 0, 0x98badcfe | 0, 0x10325476], words = [];
    for (var block = 0; block < total; block += 64) {
        for (i = 0; i < 16; i++) {
            var p = block + 4 * i;
            words[i] = buffer[p] | buffer[p + 1] << 8 | buffer[p + 2] << 16 | buffer[p + 3] << 24;
        }
        var a = h[0], b = h[1], c = h[2], d = h[3];
        for (i = 0; i < 64; i++) {
            var f, g;
            if (i < 16) {
                f = (b & c) | (~b & d);
                g = i;
            } else if (i < 32) {
                f = (d & b) | (~d & c);
                g = (5 * i + 1) % 16;
            } else if (i < 48) {
                f = b ^ c ^ d;
                g = (3 * i + 5) % 16;
            } else {
                f = c ^ (b | ~d);
                g = (7 * i) % 16;
            }
            f = (f + a + sines[i] + words[g]) | 0;
            a = d;
            d = c;
            c = b;
            var s = shifts[(i >> 4) * 4 + (i & 3)];
            b = (b + ((f << s) | (f >>> (32 - s)))) | 0;
        }
        h[0] = (h[0] + a) | 0;
        h[1] = (h[1] + b) | 0;
        h[2] = (h[2] + c) | 0;
        h[3] = (h[3] + d) | 0;
    }
    var digest = new Uint8Array(16);
    for (i = 0; i < 16; i++) digest[i] = (h[i >> 2] >>> (8 * (i & 3))) & 0xff;
    return digest;
}

function hex(bytes) {
    var s = '';
    for (var i = 0; i < bytes.length; i++) s += (bytes[i] < 16 ? '0' : '') + bytes[i].toString(16);
    return s;
}

// ---------------------------------------------------------------------------------------------
// IPS: "PATCH", records (3-byte offset, 2-byte size, data; size 0: 2-byte count and one byte
// repeated), "EOF", then an optional 3-byte length the output is cut to.

var IPS = {
    EOF: 0x454f46,
    apply: function (rom, patch) {
        var reader = new ByteReader(patch), records = [], size = rom.length;
        reader.pos = 5;
        while (true) {
            var offset = reader.u24be();
            if (offset === IPS.EOF) break;
            var length = reader.u16be(), record = {offset: offset};
            if (length === 0) {
                record.length = reader.u16be();
                record.value = reader.u8();
            } else {
                record.length = length;
                record.data = reader.bytes(length);
            }
            records.push(record);
            size = Math.max(size, offset + record.length);
        }
        if (reader.pos + 3 <= patch.length) size = reader.u24be();
        var out = resized(rom, size);
        for (var r = 0; r < records.length; r++) {
            var rec = records[r];
            for (var i = 0; i < rec.length && rec.offset + i < size; i++) {
                out[rec.offset + i] = rec.data ? rec.data[i] : rec.value;
            }
        }
        return out;
    },
    create: function (original, modified) {
        // Offsets and the length the output is cut to have 3 bytes.
        if (modified.length > (modified.length < original.length ? 0xffffff : 0x1000000)) {
            throw patchError('files are too big for IPS format');
        }
        var writer = new ByteWriter(), n = modified.length, i = 0;
        writer.string('PATCH');
        while (i < n) {
            if (i < original.length && original[i] === modified[i]) {
                i++;
                continue;
            }
            // A record at offset "EOF" would read as the end: start it one byte earlier.
            var start = i === IPS.EOF ? i - 1 : i, end = start;
            while (end < n && end - start < 0xffff && modified[end] === modified[start]) end++;
            writer.u24be(start);
            if (end - start >= 8) {
                writer.u16be(0);
                writer.u16be(end - start);
                writer.u8(modified[start]);
            } else {
                end = start;
                while (end < n && end - start < 0xffff
                        && !(end > i && end < original.length && original[end] === modified[end])) end++;
                writer.u16be(end - start);
                writer.bytes(modified, start, end);
            }
            i = end;
        }
        writer.string('EOF');
        if (n < original.length) writer.u24be(n);
        return writer.result();
    }
};

// ---------------------------------------------------------------------------------------------
// BPS: "BPS1", source size, target size, metadata; actions (source read, target read, source
// copy, target copy); CRC32 of source, target and patch.

var BPS = {
    apply: function (rom, patch) {
        if (patch.length < 16) throw patchError('error_invalid_patch');
        var reader = new ByteReader(patch), footer = new ByteReader(patch);
        footer.pos = patch.length - 12;
        var sourceCrc = footer.u32le(), targetCrc = footer.u32le(), patchCrc = footer.u32le();
        if (checksumFails(patchCrc, crc32(patch, patch.length - 4))) throw patchError('error_crc_patch');
        if (checksumFails(sourceCrc, crc32(rom))) throw patchError('error_crc_input');
        reader.pos = 4;
        reader.vlv();
        var out = new Uint8Array(reader.vlv());
        reader.bytes(reader.vlv());
        var o = 0, sourceOffset = 0, targetOffset = 0, end = patch.length - 12;
        while (reader.pos < end) {
            var data = reader.vlv(), action = data % 4, length = Math.floor(data / 4) + 1, d;
            if (o + length > out.length) throw patchError('error_invalid_patch');
            if (action === 0) {
                for (; length > 0; length--, o++) out[o] = byteAt(rom, o);
            } else if (action === 1) {
                for (; length > 0; length--) out[o++] = reader.u8();
            } else if (action === 2) {
                d = reader.vlv();
                sourceOffset += (d % 2 ? -1 : 1) * Math.floor(d / 2);
                for (; length > 0; length--) out[o++] = byteAt(rom, sourceOffset++);
            } else {
                d = reader.vlv();
                targetOffset += (d % 2 ? -1 : 1) * Math.floor(d / 2);
                for (; length > 0; length--) out[o++] = out[targetOffset++];
            }
        }
        if (checksumFails(targetCrc, crc32(out))) throw patchError('error_crc_output');
        return out;
    },
    create: function (original, modified) {
        var writer = new ByteWriter(), o = 0, n = modified.length;
        writer.string('BPS1');
        writer.vlv(original.length);
        writer.vlv(n);
        writer.vlv(0);
        while (o < n) {
            var start = o, same = o < original.length && original[o] === modified[o];
            while (o < n && (o < original.length && original[o] === modified[o]) === same) o++;
            writer.vlv((o - start - 1) * 4 + (same ? 0 : 1));
            if (!same) writer.bytes(modified, start, o);
        }
        writer.u32le(crc32(original));
        writer.u32le(crc32(modified));
        writer.u32le(crc32(writer.result()));
        return writer.result();
    }
};

// ---------------------------------------------------------------------------------------------
// UPS: "UPS1", input size, output size; hunks (bytes skipped, then XOR bytes ending in 0);
// CRC32 of input, output and patch.

var UPS = {
    vlv: function (reader) {
        var at = reader.pos;
        try {
            return reader.vlv();
        } catch (e) {
            throw patchError("can't read UPS VLV at 0x" + at.toString(16));
        }
    },
    apply: function (rom, patch) {
        if (patch.length < 16) throw patchError('error_invalid_patch');
        var reader = new ByteReader(patch), footer = new ByteReader(patch);
        footer.pos = patch.length - 12;
        var inputCrc = footer.u32le(), outputCrc = footer.u32le(), patchCrc = footer.u32le();
        if (checksumFails(patchCrc, crc32(patch, patch.length - 4))) throw patchError('error_crc_patch');
        if (checksumFails(inputCrc, crc32(rom))) throw patchError('error_crc_input');
        reader.pos = 4;
        UPS.vlv(reader);
        var out = resized(rom, UPS.vlv(reader)), pos = 0, end = patch.length - 12;
        while (reader.pos < end) {
            pos += UPS.vlv(reader);
            for (var x = reader.u8(); x !== 0; x = reader.u8(), pos++) {
                if (pos < out.length) out[pos] = byteAt(rom, pos) ^ x;
            }
            pos++;
        }
        if (checksumFails(outputCrc, crc32(out))) throw patchError('error_crc_output');
        return out;
    },
    create: function (original, modified) {
        var writer = new ByteWriter(), size = Math.max(original.length, modified.length), last = 0, i = 0;
        writer.string('UPS1');
        writer.vlv(original.length);
        writer.vlv(modified.length);
        while (i < size) {
            if (byteAt(original, i) === byteAt(modified, i)) {
                i++;
                continue;
            }
            writer.vlv(i - last);
            for (; i < size && byteAt(original, i) !== byteAt(modified, i); i++) {
                writer.u8(byteAt(original, i) ^ byteAt(modified, i));
            }
            writer.u8(0);
            last = ++i;
        }
        writer.u32le(crc32(original));
        writer.u32le(crc32(modified));
        writer.u32le(crc32(writer.result()));
        return writer.result();
    }
};

// ---------------------------------------------------------------------------------------------
// PPF: "PPF10"/"PPF20"/"PPF30", encoding, 50-byte description; version 2 has the input size and
// a 1024-byte block of the input, version 3 image type, block check, undo flags (and the block);
// records (offset: 4 bytes, 8 in version 3; length byte; data; the undo data); an optional
// file_id.diz at the end.

var PPF = {
    apply: function (rom, patch) {
        var reader = new ByteReader(patch), version = patch[3] - 0x30;
        if (reader.string(3) !== 'PPF' || version < 1 || version > 3) throw patchError('invalid PPF version');
        reader.pos = 56;
        var blockAt = 0x9320, block = null, undo = false, records = [], size = rom.length;
        if (version === 2) {
            if (checksumFails(reader.u32le(), rom.length)) throw patchError('error_crc_input');
            block = reader.bytes(1024);
        } else if (version === 3) {
            if (reader.u8() === 1) blockAt = 0x80a0;
            var hasBlock = reader.u8() !== 0;
            undo = reader.u8() !== 0;
            reader.u8();
            if (hasBlock) block = reader.bytes(1024);
        }
        if (block !== null && CrcSettings.checksumEnable && !sameBytes(rom, blockAt, block)) {
            throw patchError('error_crc_input');
        }
        while (reader.pos < patch.length && reader.string(18) !== '@BEGIN_FILE_ID.DIZ') {
            var offset = reader.u32le();
            if (version === 3) offset += reader.u32le() * 0x100000000;
            var length = reader.u8();
            records.push({offset: offset, data: reader.bytes(length)});
            if (undo) reader.bytes(length);
            size = Math.max(size, offset + length);
        }
        var out = resized(rom, size);
        for (var r = 0; r < records.length; r++) out.set(records[r].data, records[r].offset);
        return out;
    },
    /** A version 3 patch without block check or undo data; it can't make a file shorter. */
    create: function (original, modified) {
        var writer = new ByteWriter(), description = 'Patch', i, n = modified.length;
        writer.string('PPF30');
        writer.u8(2);
        for (i = 0; i < 50; i++) writer.u8(i < description.length ? description.charCodeAt(i) : 0x20);
        writer.u32le(0);
        for (i = 0; i < n;) {
            if (i < original.length && original[i] === modified[i]) {
                i++;
                continue;
            }
            var start = i;
            while (i < n && i - start < 0xff && !(i < original.length && original[i] === modified[i])) i++;
            writer.u32le(start);
            writer.u32le(0);
            writer.u8(i - start);
            writer.bytes(modified, start, i);
        }
        return writer.result();
    }
};

// ---------------------------------------------------------------------------------------------
// APS (GBA): "APS1", input size, output size; blocks of 64 KiB (offset, CRC-16 of the input
// block, CRC-16 of the output block, the XOR of both).

var APS = {
    BLOCK: 0x10000,
    block: function (data, offset) {
        var block = new Uint8Array(APS.BLOCK);
        if (offset < data.length) block.set(data.subarray(offset, Math.min(data.length, offset + APS.BLOCK)));
        return block;
    },
    apply: function (rom, patch) {
        var reader = new ByteReader(patch);
        reader.pos = 4;
        reader.u32le();
        var out = resized(rom, reader.u32le());
        while (reader.pos < patch.length) {
            var offset = reader.u32le(), inputCrc = reader.u16le(), outputCrc = reader.u16le();
            var xor = reader.bytes(APS.BLOCK), block = APS.block(rom, offset), crc = crc16(block);
            if (crc === outputCrc && crc !== inputCrc) continue; // this block is patched already
            if (checksumFails(inputCrc, crc)) throw patchError('error_crc_input');
            for (var i = 0; i < APS.BLOCK && offset + i < out.length; i++) out[offset + i] = block[i] ^ xor[i];
        }
        return out;
    },
    create: function (original, modified) {
        var writer = new ByteWriter(), size = Math.max(original.length, modified.length);
        writer.string('APS1');
        writer.u32le(original.length);
        writer.u32le(modified.length);
        for (var offset = 0; offset < size; offset += APS.BLOCK) {
            var from = APS.block(original, offset), to = APS.block(modified, offset);
            if (sameBytes(from, 0, to)) continue;
            writer.u32le(offset);
            writer.u16le(crc16(from));
            writer.u16le(crc16(to));
            for (var i = 0; i < APS.BLOCK; i++) writer.u8(from[i] ^ to[i]);
        }
        return writer.result();
    }
};

// ---------------------------------------------------------------------------------------------
// RUP (NINJA 2.0): a 0x800-byte header starting "NINJA2", then commands: 1 opens a file (name,
// type, input and output size, MD5 of both, and when the sizes differ the bytes past the shorter
// one, XORed with 0xFF: 'A' added, 'M' removed), 2 XORs bytes at an offset, 0 ends. Only the
// first file of a patch is applied.

var RUP = {
    HEADER: 0x800,
    apply: function (rom, patch) {
        var reader = new ByteReader(patch), file = null, out = null;
        reader.pos = RUP.HEADER;
        while (true) {
            var command = reader.u8();
            if (command === 0 || (command === 1 && file !== null)) break;
            if (command === 1) {
                reader.bytes(reader.rupVlv());
                reader.u8();
                file = {inputSize: reader.rupVlv(), outputSize: reader.rupVlv()};
                file.inputMd5 = hex(reader.bytes(16));
                file.outputMd5 = hex(reader.bytes(16));
                if (file.inputSize !== file.outputSize) {
                    file.mode = String.fromCharCode(reader.u8());
                    file.overflow = reader.bytes(reader.rupVlv());
                }
                if (checksumFails(file.inputMd5, hex(md5(rom)))) throw patchError('error_crc_input');
                out = resized(rom, file.outputSize);
            } else if (command === 2 && file !== null) {
                var offset = reader.rupVlv(), xor = reader.bytes(reader.rupVlv());
                for (var i = 0; i < xor.length && offset + i < out.length; i++) out[offset + i] ^= xor[i];
            } else {
                throw patchError('invalid RUP command');
            }
        }
        if (file === null) throw patchError('error_invalid_patch');
        if (file.mode === 'A') {
            for (var k = 0; k < file.overflow.length; k++) out[file.inputSize + k] = file.overflow[k] ^ 0xff;
        }
        if (checksumFails(file.outputMd5, hex(md5(out)))) throw patchError('error_crc_output');
        return out;
    },
    create: function (original, modified, name) {
        var writer = new ByteWriter(), shorter = Math.min(original.length, modified.length), i;
        writer.string('NINJA2');
        while (writer.length < RUP.HEADER) writer.u8(0);
        writer.u8(1);
        writer.rupVlv(name.length);
        writer.string(name);
        writer.u8(0);
        writer.rupVlv(original.length);
        writer.rupVlv(modified.length);
        writer.bytes(md5(original), 0, 16);
        writer.bytes(md5(modified), 0, 16);
        if (original.length !== modified.length) {
            var longer = original.length > modified.length ? original : modified;
            writer.string(longer === modified ? 'A' : 'M');
            writer.rupVlv(longer.length - shorter);
            for (i = shorter; i < longer.length; i++) writer.u8(longer[i] ^ 0xff);
        }
        for (i = 0; i < shorter;) {
            if (original[i] === modified[i]) {
                i++;
                continue;
            }
            var start = i;
            while (i < shorter && original[i] !== modified[i]) i++;
            writer.u8(2);
            writer.rupVlv(start);
            writer.rupVlv(i - start);
            for (var k = start; k < i; k++) writer.u8(original[k] ^ modified[k]);
        }
        writer.u8(0);
        return writer.result();
    }
};

var PatchFormats = {ips: IPS, bps: BPS, ppf: PPF, ups: UPS, aps: APS, rup: RUP};

/** Applies a patch of any of the formats, told apart by its first bytes. */
function applyPatch(rom, patch) {
    var head = new ByteReader(patch);
    if (head.string(5) === 'PATCH') return IPS.apply(rom, patch);
    if (head.string(4) === 'BPS1') return BPS.apply(rom, patch);
    if (head.string(4) === 'UPS1') return UPS.apply(rom, patch);
    if (head.string(3) === 'PPF') return PPF.apply(rom, patch);
    if (head.string(4) === 'APS1') return APS.apply(rom, patch);
    if (head.string(6) === 'NINJA2') return RUP.apply(rom, patch);
    throw patchError('error_invalid_patch');
}
