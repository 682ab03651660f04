#!/bin/sh
# Starts the account server stand-in (stub, see ../src/test/java/stubs/account/AccountServer.java)
# on 127.0.0.1 at the port given (default 8787). Plain JDK 17, no build step.
exec java "$(dirname "$0")/../src/test/java/stubs/account/AccountServer.java" "${1:-8787}"
