#!/bin/sh
# Starts the relay stand-in (stub, see ../src/test/java/stubs/relay/RelayStub.java) over HTTPS on
# 127.0.0.1 at the port given (default 8443); its certificate and a trust store for clients go to
# the folder given (default a new temporary folder). Plain JDK 17, no build step.
exec java "$(dirname "$0")/../src/test/java/stubs/relay/RelayStub.java" "${1:-8443}" ${2:+"$2"}
