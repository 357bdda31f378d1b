// The after-sale pages' bridge to the app: the query it opens them with, its javascript: calls' text,
// and the protocol:// links it takes.

// The app appends the values unencoded, so split only where a known key starts.
function readQuery(keys) {
    var href = location.href, q = href.indexOf('?') < 0 ? '' : href.substring(href.indexOf('?') + 1);
    try { q = decodeURIComponent(q); } catch (e) {}
    var re = new RegExp('(?:^|&)(' + keys.join('|') + ')=', 'g'), marks = [], m, out = {};
    while ((m = re.exec(q)) !== null) marks.push({key: m[1], start: m.index, value: re.lastIndex});
    for (var i = 0; i < marks.length; i++)
        out[marks[i].key] = q.substring(marks[i].value, i + 1 < marks.length ? marks[i + 1].start : q.length);
    return out;
}

// "a=1,b=2" from the app's javascript: calls
function readPairs(text) {
    var out = {}, parts = String(text).split(',');
    for (var i = 0; i < parts.length; i++) {
        var k = parts[i].indexOf('=');
        if (k > 0) out[parts[i].substring(0, k)] = parts[i].substring(k + 1);
    }
    return out;
}

function call(host, params) {
    var list = [];
    for (var k in params) list.push(k + '=' + encodeURIComponent(params[k]));
    location.href = 'protocol://' + host + (list.length ? '?' + list.join('&') : '');
}
