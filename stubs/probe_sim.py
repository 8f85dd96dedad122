#!/usr/bin/env python3
"""Stand-in for the air-quality probes on the RS-485 Modbus RTU line: not the real devices.

It opens a pseudo-terminal, links it at --link (default /dev/ttyUSB9) and answers as the probes
named on the command line, e.g.  python3 stubs/probe_sim.py 1:ep5000 2:aaq 3:e4000 4:p4000
Each frame it acts on is printed on one line.
"""
import argparse
import math
import os
import signal
import pty
import select
import sys
import time
import tty
import zlib

SILENCE = 0.03  # seconds without a byte that end a frame

# Input registers of each probe type: the two identification registers, then one register per
# CSV column (runs of presence or error columns share one register of bits).
TABLES = {
    'ep5000': [1, 0x0290,
               650, 350, 2, 12, 20, 15, 9, 5, 10132, 215, 452, 86, 320, 4000, 3, 42, 61,  # CO2 .. Noise peak
               80, 75, 90, 85, 70, 88, 92, 60,                                           # indexes
               1, 40, 0, 0, 1, 30, 0, 0,                                                 # actuators
               0x1FFF, 0x0005, 1, 2, 0x0001, 0xE240,                 # presence, errors, POE, VOC config, serial
               0, 800, 300, 70, 25, 80, 70, 80, 80, 80, 80, 80, 200, 225, 25,            # setpoints 41-55
               0],                                                                       # exemption 56
    'aaq': [3, 0x0105,
            223, 481, 92, 18, 11, 6, 10128, 45, 63, 1,                # Temperature .. Measures from modules
            1, 120, 2, 35, 0, 0, 0, 0, 0, 0, 0, 0,                    # slots 1-6: type, value
            0x003F, 0x0002],                                          # presence, errors
    'e4000': [0x0304, 0x000F, 700, 400, 208, 455, 0, 1, 0, 1000, 1500, 35, 0],
    'p4000': [0x0201, 0x0005, 20, 12, 7, 3, 10, 45, 180, 600, 1, 50, 0],
}
MOVING = {'ep5000': range(2, 19), 'aaq': range(2, 11), 'e4000': range(2, 6), 'p4000': range(2, 10)}
ERRORS = {'ep5000': 36, 'aaq': 25}      # register of the error bits, cleared by 0xA000 in register 39
X5000 = ('ep5000', 'aaq')


def crc16(data):
    crc = 0xFFFF
    for b in data:
        crc ^= b
        for _ in range(8):
            crc = (crc >> 1) ^ 0xA001 if crc & 1 else crc >> 1
    return crc


def frame(*parts):
    body = bytes(parts[0]) if len(parts) == 1 else bytes(parts)
    crc = crc16(body)
    return body + bytes([crc & 0xFF, crc >> 8])


def word(v):
    return [(v >> 8) & 0xFF, v & 0xFF]


class Probe:
    def __init__(self, address, kind):
        self.address, self.kind = address, kind
        self.regs = list(TABLES[kind])
        self.start = time.time()
        self.area, self.erased, self.frames = 0, False, {}
        self.image_crc, self.calculated, self.last_frame = 0, False, 0

    def name(self):
        return '%s@%d' % (self.kind, self.address)

    def measures(self):
        """Registers as read now: the measures drift around their base value."""
        t = time.time() - self.start
        regs = list(self.regs)
        for i in MOVING[self.kind]:
            regs[i] = max(0, regs[i] + int(round(regs[i] * 0.02 * math.sin(t / 5 + i))))
        return regs

    def exception(self, fn, code):
        return frame(self.address, fn | 0x80, code)

    def writable(self, reg):
        if self.kind == 'ep5000':
            return reg == 39 or 41 <= reg <= 57
        return reg == 39 and self.kind in ERRORS

    def act(self, f):
        """Acts on a frame with a good CRC and returns the reply, or None."""
        fn = f[1]
        if fn == 0x04:
            start, count = f[2] << 8 | f[3], f[4] << 8 | f[5]
            if count == 0 or start + count > len(self.regs):
                log(self, 'read %d registers from %d: outside the table' % (count, start))
                return self.exception(fn, 2)
            regs = self.measures()[start:start + count]
            log(self, 'read registers %d-%d' % (start, start + count - 1))
            return frame([self.address, fn, 2 * count] + sum((word(v) for v in regs), []))
        if fn == 0x06:
            reg, value = f[2] << 8 | f[3], f[4] << 8 | f[5]
            if not self.writable(reg):
                log(self, 'write %d to register %d: outside the table' % (value, reg))
                return self.exception(fn, 2)
            if reg == 39:
                if value == 0xA000:
                    self.regs[ERRORS[self.kind]] = 0
                log(self, 'error acknowledgement 0x%04X: error bits now 0x%04X' % (value, self.regs[ERRORS[self.kind]]))
            elif reg == 57:
                log(self, 'registration %d' % value)
            else:
                self.regs[reg] = value
                log(self, '%s %d' % ('exemption' if reg == 56 else 'register %d =' % reg, value))
            return frame(f[:6])
        if fn == 0x10:
            start, count = f[2] << 8 | f[3], f[4] << 8 | f[5]
            if self.kind != 'ep5000' or start < 41 or start + count > 56 or len(f) < 9 + 2 * count:
                log(self, 'write %d registers from %d: outside the table' % (count, start))
                return self.exception(fn, 2)
            values = [f[7 + 2 * i] << 8 | f[8 + 2 * i] for i in range(count)]
            self.regs[start:start + count] = values
            log(self, 'setpoints %d-%d = %s' % (start, start + count - 1, ' '.join(map(str, values))))
            return frame(f[:6])
        if fn == 0x18 and self.kind in X5000:
            if f[2] == 0x1A:
                log(self, 'address %d -> 1' % self.address)
                self.address = 1
                return frame(f[:3])
            if f[2] == 0x70:
                log(self, 'LED mask 0x%04X' % (f[3] << 8 | f[4]))
                return frame(f[:5])
        if fn == 0x12 and self.kind in X5000:
            return self.firmware(f)
        log(self, 'function 0x%02X not supported' % fn)
        return self.exception(fn, 1)

    def firmware(self, f):
        cmd, reply = f[2], [self.address, 0x12, f[2]]
        if cmd == 0x5E:
            self.area, self.erased, self.frames, self.calculated = f[3], False, {}, False
            log(self, 'flash area %d selected' % self.area)
        elif cmd == 0xEA:
            self.erased, self.frames, self.calculated = True, {}, False
            log(self, 'flash area %d erased' % self.area)
        elif cmd == 0xEC:
            reply.append(1 if self.erased else 0)
            log(self, 'erase confirmation %d' % reply[3])
        elif cmd == 0xDA:
            number, size = f[3] << 8 | f[4], f[5]
            self.frames[number] = bytes(f[6:6 + size])
            self.last_frame = number
            log(self, 'data frame %d, %d bytes' % (number, size))
        elif cmd == 0xED:
            image = b''.join(self.frames[n] for n in sorted(self.frames))
            log(self, 'end of transfer: %d frames, %d bytes in area %d' % (len(self.frames), len(image), self.area))
        elif cmd == 0xCC:
            expected = f[3] << 24 | f[4] << 16 | f[5] << 8 | f[6]
            image = b''.join(self.frames[n] for n in sorted(self.frames))
            self.image_crc, self.calculated = zlib.crc32(image), True
            log(self, 'final CRC 0x%08X received, image CRC-32 0x%08X (%d bytes): %s'
                % (expected, self.image_crc, len(image), 'match' if expected == self.image_crc else 'mismatch'))
        elif cmd == 0xCF:
            reply += [1 if self.calculated else 0] + word(self.image_crc >> 16) + word(self.image_crc & 0xFFFF)
            log(self, 'final CRC requested: 0x%08X' % self.image_crc)
        elif cmd == 0x7F:
            reply += word(self.last_frame)
            log(self, 'last frame number %d' % self.last_frame)
        elif cmd in (0x5A, 0x5F, 0xAF, 0xF5):
            log(self, {0x5A: 'restart and update from flash', 0x5F: 'restart and restore factory firmware',
                       0xAF: 'update factory firmware', 0xF5: 'reset'}[cmd])
        elif cmd == 0x60:
            log(self, 'sensor module %d, action %d' % (f[3], f[4]))
        else:
            log(self, 'firmware command 0x%02X not supported' % cmd)
            return self.exception(0x12, 1)
        return frame(reply)


def log(probe, text):
    print('%s %s' % (probe.name(), text), flush=True)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument('--link', default='/dev/ttyUSB9')
    parser.add_argument('probes', nargs='+', help='ADDRESS:TYPE, TYPE one of ' + ', '.join(TABLES))
    args = parser.parse_args()
    probes = []
    for spec in args.probes:
        address, kind = spec.split(':')
        if kind not in TABLES:
            parser.error('unknown probe type ' + kind)
        probes.append(Probe(int(address), kind))

    master, slave = pty.openpty()
    tty.setraw(master)
    tty.setraw(slave)
    if os.path.lexists(args.link):
        os.unlink(args.link)
    os.symlink(os.ttyname(slave), args.link)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))
    print('probes %s on %s' % (' '.join(p.name() for p in probes), args.link), flush=True)
    try:
        while True:
            data = b''
            while select.select([master], [], [], None if not data else SILENCE)[0]:
                data += os.read(master, 4096)
            if len(data) < 4 or crc16(data[:-2]) != (data[-1] << 8 | data[-2]):
                print('ignored frame with a wrong CRC: %s' % data.hex(' '), flush=True)
                continue
            answered = False
            for probe in [p for p in probes if data[0] in (0, p.address)]:
                reply = probe.act(data)
                if reply and data[0] != 0 and not answered:
                    os.write(master, reply)
                    answered = True
    except KeyboardInterrupt:
        pass
    finally:
        os.unlink(args.link)


if __name__ == '__main__':
    main()
