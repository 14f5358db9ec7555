#!/usr/bin/env python3
"""Stand-in for an Arduino board, as no board can be had here; not part of the library.

python3 stubs/arduino.py tcp PORT [key=value ...]    listens on 127.0.0.1:PORT
python3 stubs/arduino.py serial LINK [key=value ...] makes LINK a link to a pseudo-terminal

It keeps the values given, stores each "key=value" line it gets, answers a "key" query for a
known key with "key=value\\r\\n" (and an unknown one with nothing), and prints each line it gets.
"""
import os, pty, socket, sys, tty


def serve(read, write, values):
    pending = b''
    while True:
        try:
            data = read()
        except OSError:
            return
        if not data:
            return
        pending += data
        while b'\n' in pending:
            line, pending = pending.split(b'\n', 1)
            line = line.decode().rstrip('\r')
            print(line, flush=True)
            key, sep, value = line.partition('=')
            if sep:
                values[key] = value
            elif key in values:
                write(f'{key}={values[key]}\r\n'.encode())


mode, where = sys.argv[1], sys.argv[2]
values = dict(arg.split('=', 1) for arg in sys.argv[3:])
if mode == 'tcp':
    server = socket.create_server(('127.0.0.1', int(where)))
    print(f'Arduino board stand-in on tcp port {where}', flush=True)
    while True:
        client, _ = server.accept()
        with client:
            serve(lambda: client.recv(1024), client.sendall, values)
else:
    master, slave = pty.openpty()
    tty.setraw(slave)
    if os.path.lexists(where):
        os.remove(where)
    os.symlink(os.ttyname(slave), where)
    print(f'Arduino board stand-in on serial link {where}', flush=True)
    serve(lambda: os.read(master, 1024), lambda data: os.write(master, data), values)
