#!/usr/bin/perl
# Generates stand-ins for kotlinx.android.synthetic (removed from Kotlin) from layout XMLs:
#   package kotlinx.android.synthetic.main.<layout>       : val Activity.<id>, val Fragment.<id>, val Dialog.<id>
#   package kotlinx.android.synthetic.main.<layout>.view  : val View.<id>
# usage: synthetic-shim.pl APP_PACKAGE OUT_DIR RES_DIR
use strict; use warnings;
my ($pkg, $out, $res) = @ARGV;
# a view class of the project (com.obvobex.* / info.obvobex.*) not yet in the build (target/src, stubs/) is typed View
my @srcdirs = ("$out/../../src", glob("$res/../../../stubs/*"));
sub in_build { my ($p, $n) = $_[0] =~ /^(.*)\.(\w+)$/; $p =~ s{\.}{/}g;
  for my $f (map { glob("$_/$p/*.kt $_/$p/*.java") } @srcdirs) { open(my $h, '<', $f) or next; local $/; return 1 if <$h> =~ /\bclass\s+$n\b/ }
  0 }
my %short = map { $_ => "android.view.$_" } qw(View ViewGroup ViewStub SurfaceView TextureView);
$short{WebView} = 'android.webkit.WebView';
for my $f (glob("$res/layout*/*.xml")) {
  (my $layout = $f) =~ s{.*/([^/]+)\.xml$}{$1};
  open(my $h, '<', $f) or die; local $/; my $t = <$h>; close $h;
  my %ids;
  while ($t =~ m{<([A-Za-z0-9_.]+)\b([^>]*?)android:id="\@\+id/([A-Za-z0-9_]+)"}gs) {
    my ($tag, $id) = ($1, $3);
    my $cls = $tag eq 'include' || $tag eq 'fragment' || $tag eq 'merge' ? 'android.view.View'
            : $tag =~ /^(com|info)\.obvobex\./ && !in_build($tag) ? 'android.view.View'
            : $tag =~ /\./ ? $tag : ($short{$tag} // "android.widget.$tag");
    $ids{$id} //= $cls;
  }
  next unless %ids;
  my $p = "kotlinx.android.synthetic.main.$layout";
  my $dir = "$out/" . ($p =~ s{\.}{/}gr);
  system('mkdir', '-p', "$dir/view") == 0 or die;
  open(my $a, '>', "$dir/Synthetic.kt") or die;
  print $a "\@file:Suppress(\"unused\", \"UNCHECKED_CAST\")\npackage $p\n\nimport $pkg.R\n\n";
  for my $id (sort keys %ids) { my $c = $ids{$id};
    print $a "inline val android.app.Activity.$id: $c get() = findViewById<$c>(R.id.$id)\n";
    print $a "inline val android.app.Dialog.$id: $c get() = findViewById<$c>(R.id.$id)\n";
    print $a "inline val androidx.fragment.app.Fragment.$id: $c get() = requireView().findViewById<$c>(R.id.$id)\n";
  }
  close $a;
  open(my $v, '>', "$dir/view/Synthetic.kt") or die;
  print $v "\@file:Suppress(\"unused\", \"UNCHECKED_CAST\")\npackage $p.view\n\nimport $pkg.R\n\n";
  for my $id (sort keys %ids) { my $c = $ids{$id};
    print $v "inline val android.view.View.$id: $c get() = findViewById<$c>(R.id.$id)\n";
  }
  close $v;
}
