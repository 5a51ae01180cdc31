#!/usr/bin/env bash
# Starts the program: the stand-in servers of stubs/ (billing and advert on http 127.0.0.1:80,
# payment on https 127.0.0.1:443; ports below 1024 need root), then MicroEmulator running the
# MIDlet with its JAD on a 240x320 screen (stubs/device), under this machine's display or Xvfb.
#   ./start.sh                                   the program (LMMainMidlet, src/main/jad/Cricket.jad)
#   ./start.sh <MIDlet class> <jad>              another MIDlet, e.g. the billing library's example
set -e
cd "$(dirname "$0")"
midlet=${1:-com.draletix.j2me.midlet.LMMainMidlet}
jad=${2:-src/main/jad/Cricket.jad}
mvn -B -q -DskipTests package dependency:copy-dependencies -DincludeScope=runtime
cp="target/classes:target/dependency/*:stubs/device"
java -cp "$cp" -Dstandin.dir=target/standin standin.StandInServer &
server=$!
trap 'kill $server 2>/dev/null' EXIT
while [ ! -f target/standin/truststore.jks ] && kill -0 $server 2>/dev/null; do sleep 0.2; done
run=()
if [ -z "$DISPLAY" ]; then
    command -v xvfb-run >/dev/null || apt-get install -y -q xvfb >/dev/null
    run=(xvfb-run -a -s "-screen 0 640x480x24")
fi
"${run[@]}" java -cp "$cp" -Djdk.net.hosts.file=stubs/hosts \
    -Djavax.net.ssl.trustStore=target/standin/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit \
    org.microemu.app.Main "$midlet" --propertiesjad "$jad" --device org/microemu/device/resizable/device240x320.xml
