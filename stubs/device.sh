#!/usr/bin/env bash
# Serial device stand-in: NOT the furnace controller, only a pseudo-terminal in its place.
# socat makes a pseudo-terminal at the given path (default /tmp/ttyCOM1; the name must contain
# COM for the program to list it) and joins its other end to this script's standard input and
# output: each line typed here reaches the program as one device frame (e.g. 14;0;0;0;0;1;0;0;0),
# and the commands the program sends are printed here.
exec socat -d "PTY,link=${1:-/tmp/ttyCOM1},raw,echo=0" STDIO
