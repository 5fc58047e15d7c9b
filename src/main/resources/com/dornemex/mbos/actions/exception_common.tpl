<!DOCTYPE html>
<html>
<head><meta charset="utf-8"><meta name="viewport" content="width=device-width,initial-scale=1"><title><<pageTitle>></title></head>
<body>
<h1><<title>></h1>
<p><<message>></p>
<p><a href="<<btnUrl>>"><<btnUrl>></a></p>
</body>
</html>
