#!/usr/bin/env python3
"""Stand-in for the carrier's SMS gateway: the XMPP account 95013013900000000 (the app's
MessageContent.SMS_CENTER). It signs in to the local prosody and, for each <cvttmessage> of type
MSG_SMS that reaches it, logs the SMS it would send (from whom, to whom, what) on stdout. It sends
no SMS. stubs/servers.sh creates the account and starts it:
    sms_gateway.py HOST PORT DOMAIN USER PASSWORD
It exits when the server closes the connection."""
import base64
import socket
import sys
import time
import xml.etree.ElementTree as ET
from xml.sax.saxutils import quoteattr

CLIENT = '{jabber:client}'
SASL = 'urn:ietf:params:xml:ns:xmpp-sasl'


class Stream:
    """One XML stream over the socket; next() returns the server's next top-level element."""

    def __init__(self, sock):
        self.sock = sock

    def send(self, text):
        self.sock.sendall(text.encode('utf-8'))

    def open(self, domain):
        self.parser = ET.XMLPullParser(events=('start', 'end'))
        self.depth, self.root = 0, None
        self.send("<?xml version='1.0'?><stream:stream to='%s' version='1.0' xmlns='jabber:client'"
                  " xmlns:stream='http://etherx.jabber.org/streams'>" % domain)
        return self.next()  # <stream:features>

    def next(self):
        while True:
            for event, el in self.parser.read_events():
                if event == 'start':
                    self.depth += 1
                    self.root = self.root if self.root is not None else el
                    continue
                self.depth -= 1
                if self.depth == 0:
                    raise EOFError('stream closed')
                if self.depth == 1:
                    self.root.remove(el)
                    return el
            data = self.sock.recv(65536)
            if not data:
                raise EOFError('connection closed')
            self.parser.feed(data)


def sign_in(host, port, domain, user, password):
    stream = Stream(socket.create_connection((host, port)))
    features = stream.open(domain)
    if 'PLAIN' not in [m.text for m in features.iter('{%s}mechanism' % SASL)]:
        raise SystemExit('the server offers no PLAIN sign-in')
    token = base64.b64encode(('\0%s\0%s' % (user, password)).encode('utf-8')).decode()
    stream.send("<auth xmlns='%s' mechanism='PLAIN'>%s</auth>" % (SASL, token))
    if stream.next().tag != '{%s}success' % SASL:
        raise SystemExit('sign-in as %s refused' % user)
    stream.open(domain)
    stream.send("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'>"
                "<resource>gateway</resource></bind></iq>")
    while stream.next().get('id') != 'bind':
        pass
    stream.send('<presence/>')
    return stream


def log_sms(sender, body):
    """Logs the SMS that a MSG_SMS cvttmessage asks for, one line per recipient."""
    try:
        msg = ET.fromstring(body)
    except ET.ParseError:
        print('%s: not a cvttmessage, ignored' % sender, flush=True)
        return
    kind = msg.findtext('type', '')
    if kind != 'MSG_SMS':
        print('%s: %s message, ignored' % (sender, kind), flush=True)
        return
    source = msg.find('from')
    text = msg.findtext('content', '')
    for to in msg.findall('to'):
        print('%s SMS from %s to %s: %s' % (time.strftime('%Y-%m-%d %H:%M:%S'),
              source.get('uid') if source is not None else sender, to.get('uid'), text), flush=True)


def main():
    host, port, domain, user, password = sys.argv[1:6]
    stream = sign_in(host, int(port), domain, user, password)
    print('signed in as %s@%s' % (user, domain), flush=True)
    while True:
        el = stream.next()
        if el.tag == CLIENT + 'message' and el.findtext(CLIENT + 'body'):
            log_sms(el.get('from'), el.findtext(CLIENT + 'body'))
        elif el.tag == CLIENT + 'iq' and el.get('type') in ('get', 'set'):
            stream.send('<iq type="result" id=%s to=%s/>' % (quoteattr(el.get('id', '')), quoteattr(el.get('from') or domain)))


if __name__ == '__main__':
    try:
        main()
    except (EOFError, OSError) as e:
        print('gateway stopped: %s' % e, flush=True)
