#!/usr/bin/env bash
# Starts or stops the servers that runs and tests of the app need on this machine:
#   bash stubs/servers.sh start|stop|register USER PASSWORD
# Each is started only when it is not already up, so several runs can share them.
set -u
cd "$(dirname "$0")/.."
STATE=${SSOUND_STATE:-/tmp/ssound-servers}
mkdir -p "$STATE"
port_up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
# XMPP: Debian's prosody with stubs/prosody.cfg.lua; its data in a temporary folder under $STATE.
export SSOUND_PROSODY_DATA="$STATE/prosody" SSOUND_PROSODY_ROOT=$([ "$(id -u)" = 0 ] && echo 1 || echo 0)
PROSODY="--config $PWD/stubs/prosody.cfg.lua"
# Conference service stand-in (stubs/ConferenceStub.java): HTTPS on 443 with a self-signed
# certificate for imax.vmall.com (stubs/imax.p12; tests trust it through stubs/imax-trust.p12).
IMAX_KS=stubs/imax.p12; IMAX_TRUST=stubs/imax-trust.p12
# Web-service stand-in (stubs/WebServiceStub.java) on 80, 780, 5280 and 8080; its SMS log (the
# codes SendCode "sends") is $STATE/web/sms.log, its other logs and data are in $STATE/web/.
WEB_VERSION=1.0.b1.400

case "${1:-}" in
  start)
    if ! port_up 5222; then
      rm -rf "$SSOUND_PROSODY_DATA"; mkdir -p "$SSOUND_PROSODY_DATA"
      setsid prosody -F $PROSODY </dev/null >/dev/null 2>&1 & echo $! > "$STATE/prosody.pid"
      for i in $(seq 50); do port_up 5222 && break; sleep 0.2; done
      port_up 5222 || { echo "prosody did not start" >&2; exit 1; }
    fi
    # SMS gateway stand-in (stubs/sms_gateway.py), signed in to prosody as MessageContent.SMS_CENTER;
    # it logs each SMS it would send to $STATE/smsgw.log.
    if ! ps -o stat= -p "$(cat "$STATE/smsgw.pid" 2>/dev/null)" 2>/dev/null | grep -qv Z; then
      prosodyctl $PROSODY register 95013013900000000 xmpp.im-service.example smsgw >/dev/null
      setsid python3 -u stubs/sms_gateway.py 127.0.0.1 5222 xmpp.im-service.example 95013013900000000 smsgw \
        </dev/null >"$STATE/smsgw.log" 2>&1 & echo $! > "$STATE/smsgw.pid"
      for i in $(seq 50); do grep -q '^signed in' "$STATE/smsgw.log" && break; sleep 0.2; done
      grep -q '^signed in' "$STATE/smsgw.log" || { echo "SMS gateway stand-in did not sign in" >&2; exit 1; }
    fi
    if ! port_up 443; then
      if [ ! -f "$IMAX_KS" ] || [ ! -f "$IMAX_TRUST" ]; then
        rm -f "$IMAX_KS" "$IMAX_TRUST"
        keytool -genkeypair -alias imax -keyalg RSA -keysize 2048 -validity 3650 -dname CN=imax.vmall.com \
          -ext SAN=dns:imax.vmall.com -storetype PKCS12 -keystore "$IMAX_KS" -storepass changeit >/dev/null 2>&1
        keytool -exportcert -alias imax -keystore "$IMAX_KS" -storepass changeit -file "$STATE/imax.cer" >/dev/null 2>&1
        keytool -importcert -noprompt -alias imax -file "$STATE/imax.cer" -storetype PKCS12 \
          -keystore "$IMAX_TRUST" -storepass changeit >/dev/null 2>&1
      fi
      setsid java stubs/ConferenceStub.java "$IMAX_KS" changeit </dev/null >"$STATE/conference.log" 2>&1 &
      echo $! > "$STATE/conference.pid"
      for i in $(seq 100); do port_up 443 && break; sleep 0.2; done
      port_up 443 || { echo "conference stand-in did not start" >&2; exit 1; }
    fi
    if ! port_up 8080; then
      mkdir -p "$STATE/web"
      setsid java stubs/WebServiceStub.java --state "$STATE" --prosody-config "$PWD/stubs/prosody.cfg.lua" \
        --prosody-data "$SSOUND_PROSODY_DATA" --version $WEB_VERSION </dev/null >"$STATE/web/server.out" 2>&1 &
      echo $! > "$STATE/web.pid"
      for i in $(seq 100); do port_up 8080 && break; sleep 0.2; done
      port_up 8080 || { echo "web-service stand-in did not start" >&2; exit 1; }
    fi
    ;;
  stop)
    [ -f "$STATE/web.pid" ] && kill "$(cat "$STATE/web.pid")" 2>/dev/null; rm -f "$STATE/web.pid"
    [ -f "$STATE/conference.pid" ] && kill "$(cat "$STATE/conference.pid")" 2>/dev/null; rm -f "$STATE/conference.pid"
    [ -f "$STATE/smsgw.pid" ] && kill "$(cat "$STATE/smsgw.pid")" 2>/dev/null; rm -f "$STATE/smsgw.pid"
    [ -f "$STATE/prosody.pid" ] && kill "$(cat "$STATE/prosody.pid")" 2>/dev/null; rm -f "$STATE/prosody.pid"
    ;;
  register) # register USER PASSWORD: an XMPP account
    prosodyctl $PROSODY register "$2" xmpp.im-service.example "$3" ;;
  *) echo "usage: $0 start|stop|register USER PASSWORD" >&2; exit 2 ;;
esac
