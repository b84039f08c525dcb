#!/usr/bin/env python3
"""Stand-in for the video sites of src/main/resources/sources.json. GET /KEY?wd=TEXT answers the items of
KEY's catalogue whose name contains TEXT, in XML or JSON; 404 for an unknown key. Argument: the port."""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

# key: (answers in JSON, [(id, name, year, state)]); "moor" is left out, as a site that is down
CATALOGUE = {
    "river": (False, [("r1", "Blue Moon", "", "")]),
    "cave": (False, [("c1", "Blue Moon", "", "")]),
    "lake": (True, [("l1", "Blue Moon", "", ""), ("l2", "Blue Moon Rising", "", "")]),
    "hill": (False, [("h1", "Blue Moon", "", ""), ("h2", "Blue Moon 2", "", "3")]),
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        key, text = url.path[1:], parse_qs(url.query).get("wd", [""])[0]
        if key not in CATALOGUE:
            return self.send_error(404)
        as_json, items = CATALOGUE[key]
        found = [item for item in items if text in item[1]]
        body = json.dumps({"list": [{"id": i, "name": n} for i, n, _, _ in found]}) if as_json else "<rss><list>" + "".join(
            f"<video><id>{i}</id><name>{n}</name><year>{y}</year><state>{s}</state></video>" for i, n, y, s in found) + "</list></rss>"
        self.send_response(200)
        self.end_headers()
        self.wfile.write(body.encode())


ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if sys.argv[1:] else 18765), Handler).serve_forever()
