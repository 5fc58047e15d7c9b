<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title>Language</title></head>
<body>
<form id="f" method="get" data-redirect="<<redirect>>" data-locale="<<locale>>" data-current="<<curlocale>>">
<p><select id="lang"></select> <button type="submit">OK</button></p>
</form>
<script>
var f = document.getElementById('f'), sel = document.getElementById('lang');
var names = JSON.parse(f.getAttribute('data-locale'));
for (var k in names) { var o = document.createElement('option'); o.value = k; o.text = names[k] || k; o.selected = k == f.getAttribute('data-current'); sel.appendChild(o); }
f.onsubmit = function () { var r = f.getAttribute('data-redirect'); location.href = r + (r.indexOf('?') < 0 ? '?' : '&') + 'lang=' + encodeURIComponent(sel.value); return false; };
</script>
</body>
</html>
