#!/usr/bin/env python3
"""Stand-in for the app's web API (Constant.APILinkURL), which can't be had here.
Serves get_companydetail.php, loginCheck.php, get_news.php and logo.png on localhost
from data.json beside it, and checks the credentials against its users.
Run: python3 stubs/api.py [port]  (default 8080, the port that Constant.APILinkURL names)."""
import json, os, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
with open(os.path.join(HERE, 'data.json'), encoding='utf-8') as f:
    DATA = json.load(f)


class Api(BaseHTTPRequestHandler):
    def answer(self, body, kind='application/json'):
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        if self.path != '/logo.png':
            return self.send_error(404)
        with open(os.path.join(HERE, 'logo.png'), 'rb') as f:
            self.answer(f.read(), 'image/png')

    def do_POST(self):
        form = {k: v[0] for k, v in parse_qs(self.rfile.read(int(self.headers.get('Content-Length', 0))).decode()).items()}
        if self.path == '/get_companydetail.php':
            rows = [dict(DATA['company'], appLogo='http://localhost:%d/logo.png' % PORT)]
        elif self.path == '/loginCheck.php':
            rows = [{k: u[k] for k in ('EmailId', 'EmployeeId', 'Isadmin')} for u in DATA['users']
                    if u['EmailId'] == form.get('EmailId') and u['Password'] == form.get('Password')]
        elif self.path == '/get_news.php':
            rows = DATA['news']
        else:
            return self.send_error(404)
        self.answer(json.dumps(rows).encode())


if __name__ == '__main__':
    print('API stand-in on http://localhost:%d/' % PORT)
    ThreadingHTTPServer(('localhost', PORT), Api).serve_forever()
