#!/usr/bin/env python3
"""Stand-in for the app's API servers: one HTTP server on this machine that answers ApiClient(n)
for every n (the base URLs in res/values/values.xml point here, /s1/, /s2/, /s3/). Answers are
made from the request and from the small files in stubs/data; what the app sends is kept in
memory and in $STUBS_STATE (default: a temp folder). Usage: python3 stubs/server.py [port]"""
import io, json, math, os, struct, sys, tempfile, wave
from urllib.parse import parse_qs, urlparse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data')
STATE = os.environ.get('STUBS_STATE') or tempfile.mkdtemp(prefix='stubs-')
FEEDBACK_TYPES = {1: '建议', 2: '投诉', 3: '故障', 99: '其他'}
feedback = []


def load(name):
    with open(os.path.join(DATA, name), encoding='utf-8') as f:
        return json.load(f)


def version_tuple(v):
    return tuple(int(p) for p in v.split('.') if p.isdigit())


def post_feedback(body):
    content = (body.get('content') or '').strip()
    kind = FEEDBACK_TYPES.get(body.get('feedbackType'))
    if not content:
        return 400, '反馈内容为空', None
    if kind is None:
        return 400, '未知的反馈类型 %s' % body.get('feedbackType'), None
    feedback.append(body)
    with open(os.path.join(STATE, 'feedback.jsonl'), 'a', encoding='utf-8') as f:
        f.write(json.dumps(body, ensure_ascii=False) + '\n')
    return 200, 'ok', '感谢您的%s，这是您的第%d条反馈' % (
        kind, sum(1 for b in feedback if b.get('contactInformation') == body.get('contactInformation')))


def post_update_status(body):
    latest = load('versions.json').get(body.get('appSource'))
    if latest is None:
        return 404, '未知的应用 %s' % body.get('appSource'), None
    newer = version_tuple(latest) > version_tuple(body.get('appVersion') or '0')
    return 200, 'ok', {'status': 1 if newer else 0, 'version': latest}


def get_ring_list(query, host, lists=None):
    """A page (px from 0, ps rows) of list id: a listing type or a rank's subid."""
    rings = load('rings.json')
    ids = (lists or rings['lists']).get(query.get('id', ''))
    if ids is None:
        return 404, '没有这个铃声列表', None
    page, size = int(query.get('px', 0)), int(query.get('ps', 20))
    return 200, 'ok', [{'id': str(i), 'title': rings['rings'][i][0], 'singer': rings['rings'][i][1],
                        'audiourl': 'http://%s/audio/ring%d.wav' % (host, i)}
                       for i in ids[page * size:(page + 1) * size]]


def search_ring(query, host):
    """Every ring whose title or singer holds the keyword."""
    keyword = query.get('keyword', '').strip()
    rings = load('rings.json')['rings']
    found = [i for i, (title, singer) in enumerate(rings) if keyword and (keyword in title or keyword in singer)]
    return get_ring_list({'id': 'found', 'ps': len(found) or 1}, host, {'found': found})


def agreement(name):
    """The agreement page named in the path (privacy, user, sdk, detailed)."""
    title, text = load('agreements.json')[name.split('.')[0]]
    return ('<html><head><meta charset="utf-8"><title>%s</title></head><body><h1>%s</h1><p>%s</p></body></html>'
            % (title, title, text)).encode()


def get_protocol_list(query, host):
    """The agreement links: type 1 privacy, 2 user, 7 SDK list, 8 personal-information list."""
    names = {1: 'privacy', 2: 'user', 7: 'sdk', 8: 'detailed'}
    return 200, 'ok', [{'protocolType': kind, 'protocolUrl': 'http://%s/agreement/%s.html' % (host, name)}
                       for kind, name in names.items() if name in load('agreements.json')]


def get_video_list(query, host):
    return 200, 'ok', [{'id': vid, 'title': title, 'url': 'http://%s/video/%s.mp4' % (host, vid)}
                       for vid, title in load('videos.json')]


def get_phone_info(query, host):
    """Province and city from the number's first seven digits, the carrier from its first three."""
    number, table = query.get('number', ''), load('phone.json')
    place = table['prefixes'].get(number[:7])
    if place is None:
        return 404, '未知号码 %s' % number, None
    return 200, 'ok', {'province': place[0], 'city': place[1], 'sp': table['carriers'].get(number[:3], '')}


def audio(name):
    """A short tone whose pitch follows the ring's number."""
    number = int(''.join(c for c in name if c.isdigit()) or 0)
    out = io.BytesIO()
    with wave.open(out, 'wb') as w:
        w.setnchannels(1)
        w.setsampwidth(2)
        w.setframerate(8000)
        w.writeframes(b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * (440 + 20 * number) * t / 8000)))
                               for t in range(4000)))
    return out.getvalue()


POST = {'feedback': post_feedback, 'update/status': post_update_status}
GET = {'protocol/list': get_protocol_list, 'ring/list': get_ring_list, 'ring/search': search_ring, 'video/list': get_video_list,
       'phone/info': get_phone_info}
# the call-show videos are placeholders: the same generated tone, served under the video's name
FILES = {'/audio/': ('audio/wav', audio), '/video/': ('video/mp4', audio), '/agreement/': ('text/html; charset=utf-8', agreement)}


class Handler(BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def route(self):
        # /s<n>/<endpoint>: every server n is served here
        return self.path.split('?')[0].strip('/').split('/', 1)[-1]

    def answer(self, code, message, data):
        out = json.dumps({'code': code, 'message': message, 'data': data}, ensure_ascii=False).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def do_GET(self):
        url = urlparse(self.path)
        for prefix, (kind, make) in FILES.items():
            if url.path.startswith(prefix):
                try:
                    body = make(url.path[len(prefix):])
                except (KeyError, ValueError):
                    return self.send_error(404)
                self.send_response(200)
                self.send_header('Content-Type', kind)
                self.send_header('Content-Length', str(len(body)))
                self.end_headers()
                return self.wfile.write(body)
        handler = GET.get(self.route())
        if handler is None:
            return self.send_error(404)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        self.answer(*handler(query, self.headers.get('Host')))

    def do_POST(self):
        handler = POST.get(self.route())
        if handler is None:
            return self.send_error(404)
        length = int(self.headers.get('Content-Length') or 0)
        try:
            body = json.loads(self.rfile.read(length) or b'{}')
        except ValueError:
            return self.answer(400, '请求格式错误', None)
        self.answer(*handler(body))


if __name__ == '__main__':
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    ThreadingHTTPServer(('127.0.0.1', port), Handler).serve_forever()
