"""Stand-ins, on loopback, for the two servers the SDK talks to; neither is the real service.

- The insights collector (port 8091): POST /events with an X-Insert-Key header and a JSON event
  that has an eventType. Each accepted event is appended as one JSON line to DIR/events.jsonl.
- The payment API's signature upload (port 8092): POST /signature/pending, form fields token,
  ext_id and signature (Base64). The decoded image is kept as DIR/signature-<token>.
Anything else is answered with an error body: {"result": {"message": "..."}}.

Usage: python3 stubs/stand_ins.py DIR [COLLECTOR_PORT API_PORT]
"""
import base64
import binascii
import json
import os
import sys
import threading
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer


class StandIn(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def refuse(self, status, message):
        self.answer(status, {"result": {"message": message}})

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        if self.path != self.PATH:
            return self.refuse(404, "no such path: " + self.path)
        self.receive(body)


class Collector(StandIn):
    PATH = "/events"

    def receive(self, body):
        if not self.headers.get("X-Insert-Key"):
            return self.refuse(403, "insert key missing")
        try:
            event = json.loads(body)
        except ValueError:
            return self.refuse(400, "event is not JSON")
        if not isinstance(event, dict) or not event.get("eventType"):
            return self.refuse(400, "eventType missing")
        with open(os.path.join(DIR, "events.jsonl"), "a") as events:
            events.write(json.dumps(event) + "\n")
        self.answer(200, {"success": True})


class PaymentApi(StandIn):
    PATH = "/signature/pending"

    def receive(self, body):
        form = urllib.parse.parse_qs(body)
        fields = {name: form.get(name, [""])[0] for name in ("token", "ext_id", "signature")}
        missing = [name for name, value in fields.items() if not value]
        if missing:
            return self.refuse(400, "missing: " + ", ".join(missing))
        try:
            image = base64.b64decode(fields["signature"], validate=True)
        except binascii.Error:
            return self.refuse(400, "signature is not Base64")
        name = "signature-" + urllib.parse.quote(fields["token"], safe="")
        with open(os.path.join(DIR, name), "wb") as stored:
            stored.write(image)
        self.answer(200, {"result": {"token": fields["token"], "ext_id": fields["ext_id"], "bytes": len(image)}})


if __name__ == "__main__":
    DIR = sys.argv[1]
    ports = [int(port) for port in sys.argv[2:4]] or [8091, 8092]
    os.makedirs(DIR, exist_ok=True)
    servers = [ThreadingHTTPServer(("127.0.0.1", port), handler) for port, handler in zip(ports, (Collector, PaymentApi))]
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("collector on 127.0.0.1:%d, payment API on 127.0.0.1:%d, records in %s" % (ports[0], ports[1], DIR), flush=True)
    servers[0].serve_forever()
